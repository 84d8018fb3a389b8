/*
 * Binds one data-stream item to a line-graph row. Each refresh shows the item's name and its
 * formatted value and unit. The value is coloured against any user-defined range, and the graph's
 * single series is rebuilt from the shared DataStreamInfo singleton. Binding sets up the graph's
 * height, screen width and X range once, then refreshes. Each refresh sets the series data, review
 * timing, colour, width, Y range and normal band, and then invalidates the drawing view.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.viewholder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.DataStreamInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.Util;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.view.LineGraphView;
import com.zalrivo.mobvdt200.utils.AppUtils;

public class NewGraphHolder extends DataStreamViewHolder {
    public LinearLayout graphLayout;
    public TextView tvGraphName;
    public ImageButton btnText;
    public TextView tvValue;
    public ImageButton btnFullScreen;
    public LineGraphView graphView;
    public View ivSetting;
    private int phoneWidth;
    /**
     * Shared singleton that supplies the graph samples, review state and time bounds.
     */
    private DataStreamInfo dataStreamInfo;
    private int valueColor;
    private final View ivHelpInfo;
    public TextView tvUnit;
    /**
     * The layout's original value colours. They are captured before any override so a later
     * refresh can restore them.
     */
    private final ColorStateList defaultValueColors;

    public NewGraphHolder(Context context, View itemView) {
        super(context, itemView);
        graphLayout = (LinearLayout) itemView.findViewById(R.id.graph_layout);
        tvGraphName = (TextView) itemView.findViewById(R.id.tv_graphName);
        btnText = (ImageButton) itemView.findViewById(R.id.btn_text);
        tvValue = (TextView) itemView.findViewById(R.id.tv_value);
        defaultValueColors = tvValue.getTextColors();
        btnFullScreen = (ImageButton) itemView.findViewById(R.id.btn_full_screen);
        graphView = (LineGraphView) itemView.findViewById(R.id.graph_view);
        ivSetting = itemView.findViewById(R.id.iv_setting_layout);
        // set phoneWidth according to screen width
        phoneWidth = DeviceInfo.getScreenWidthDp(itemView.getContext());
        dataStreamInfo = DataStreamInfo.getInstance();

        this.valueColor = itemView.getContext().getResources().getColor(R.color.text_blue_color);
        // Sound on press, settings on release, and every event consumed.
        ivSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppUtils.playClickSound(v.getContext());
                        break;
                    case MotionEvent.ACTION_UP:
                        toDataStreamSetting(v, position);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return true;
            }
        });
        ivHelpInfo = itemView.findViewById(R.id.iv_help_layout);

        ivHelpInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppUtils.playClickSound(v.getContext());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mContext instanceof DataStreamActivity) {
                            ((DataStreamActivity) mContext).OnHelpClick(dataStreamItemInfo.getItemId());
                        }
                        break;
                }
                return true;
            }
        });
    }

    private int position;

    /**
     * Records that the item is shown as a graph. The graph geometry is set up before the first
     * refresh.
     */
    @Override
    public void bindViewData(DataStreamItemInfo dataStreamItemInfo, int position) {
        if (dataStreamItemInfo == null || position < 0)
            return;
        this.position = position;
        this.dataStreamItemInfo = dataStreamItemInfo;
        dataStreamItemInfo.setItemVisibleState(Util.ITEMSTATE_GRAPH);

        if (graphView != null) {
            initGraphView();
        }
        invalidateView();
    }

    @Override
    public void invalidateView() {
        if (dataStreamItemInfo == null || position < 0)
            return;
        String name = dataStreamItemInfo.getName();
        tvGraphName.setText(name);
        int precision = dataStreamItemInfo.getPrecision();
        String value = dataStreamItemInfo.getValue();
        // The whole value block is skipped if the item has no value, so the previous text and
        // colour stay.
        if (dataStreamItemInfo != null && dataStreamItemInfo.getValue() != null) {
            // The value turns red above the user maximum or below the user minimum, and black
            // inside. Without a user range, or for "--", the layout colour is used.
            tvValue.setTextColor(defaultValueColors);
            if (value != null && !value.equals("--")) { // 不是“--”并且用户设置了自定义范围
                if (isUserSetMValue(dataStreamItemInfo)) {
                    double resultD = Util.parseStringToNum(value);
                    // Either bound can trip the red colour. With a user max of 80, a value of 95
                    // gives 80 − 95 < 0. If only a minimum is set, the maximum is still
                    // Double.MAX_VALUE and cannot trip.
                    if ((dataStreamItemInfo.getUserDefineMax() - resultD < 0)
                            || (dataStreamItemInfo.getUserDefineMin() != Double.MIN_VALUE
                                    && resultD - dataStreamItemInfo.getUserDefineMin() < 0)) {
                        tvValue.setTextColor(Color.RED);
                        if (dataStreamItemInfo.isAlarm()) {
                        }
                    } else {
                        tvValue.setTextColor(Color.BLACK);
                    }
                }
            }

            // Numeric values are formatted to the item's precision and followed by a space and the
            // unit; "--" is shown as is.
            if (!dataStreamItemInfo.getValue().equals("--")) {
                value = Util.getDigitFormat(precision, dataStreamItemInfo.getValue()) + " " + ""
                        + dataStreamItemInfo.getUnit();
            }
            tvValue.setText(value);
        }

        fullGraphDatas();
    }

    /**
     * Rebuilds the graph on every refresh: it removes the old series, adds one series at index 0,
     * clears the data and loads the item's full sample history from DataStreamInfo.
     */
    public void fullGraphDatas() {
        if (dataStreamItemInfo == null || graphView == null) {
            return;
        }
        // The enlargement is reset to 1 on every refresh, so the division applied to the maximum
        // below leaves it unchanged.
        dataStreamItemInfo.setGraphYenlarge(1);
        if (graphView != null) {
            graphView.removeGraph();
            graphView.addGraph(1);
            graphView.resetData();
            graphView.setPresition(0, getItemPresition(dataStreamItemInfo));
            graphView.addGraphData(0, dataStreamInfo.getGraphData(dataStreamItemInfo.getItemId()));
            // In review mode, the right edge of the time axis is the current review frame's time
            // rather than live time.
            if (dataStreamInfo.isReview()) {
                graphView.setLastTime(dataStreamInfo.getCurrentReviewFrameUpdateTime());
            }
            graphView.setFirstTime(dataStreamInfo.getFirstTime());
            graphView.setReview(dataStreamInfo.isReview());
        } else {
            return;
        }
        double dis = 2;
        graphView.setStandartDis(dis);
        setGraphColor(dataStreamItemInfo, graphView);
        setGraphWidth(dataStreamItemInfo, graphView);
        graphView.setGraphMaxValue(0, this.getGraphMax(dataStreamItemInfo)
                / dataStreamItemInfo.getGraphYenlarge());
        graphView.setGraphMinValue(0, this.getGraphMin(dataStreamItemInfo));
        setDefineMValue();
        graphView.getGvcView().invalidate();
    }

    /**
     * Uses the same rule as the dial: Double.MIN_VALUE in the Y-axis minimum means "not set", and
     * the lower of the declared and observed minima is used instead.
     */
    public double getGraphMin(DataStreamItemInfo itemInfo) {
        double min = itemInfo.getYAxisMin() == Double.MIN_VALUE ? itemInfo.getMin() < itemInfo.getExistMin() ? itemInfo
                .getMin() : itemInfo.getExistMin() : itemInfo.getYAxisMin();
        Logger.e("DataStreamBean", "itemInfo.getMin() = " + itemInfo.getMin() + " itemInfo.getExistMin() = "
                + itemInfo.getExistMin());
        return min;
    }

    /**
     * Double.MAX_VALUE in the Y-axis maximum means "not set". A declared max of 100 and an
     * observed max of 120 gives 120.
     */
    public double getGraphMax(DataStreamItemInfo itemInfo) {
        double max = itemInfo.getYAxisMax() == Double.MAX_VALUE ? itemInfo.getMax() > itemInfo.getExistMax() ? itemInfo
                .getMax() : itemInfo.getExistMax() : itemInfo.getYAxisMax();
        Logger.e("DataStreamBean", "itemInfo.getMax() = " + itemInfo.getMax() + " itemInfo.getExistMax() = "
                + itemInfo.getExistMax());
        return max;
    }

    /**
     * Each normal-band edge is passed to the graph only when the user has set that limit; the
     * sentinels mark limits that are not set.
     */
    private void setDefineMValue() {
        if (dataStreamItemInfo.getUserDefineMax() != Double.MAX_VALUE) {
            graphView.setGraphNormalMax(dataStreamItemInfo.getUserDefineMax());
        }
        if (dataStreamItemInfo.getUserDefineMin() != Double.MIN_VALUE) {
            graphView.setGraphNormalMin(dataStreamItemInfo.getUserDefineMin());
        }
    }

    /**
     * The width is 2 for every item; the item is not consulted.
     */
    public void setGraphWidth(DataStreamItemInfo itemInfo, LineGraphView addGraphView) {
        addGraphView.setGraphWidth(2);
    }

    public void setGraphColor(DataStreamItemInfo itemInfo, LineGraphView addGraphView) {
        int graphColor = itemInfo.getGraphColor();
        // -1 stands for the default graph color
        addGraphView.setGraphColor(graphColor == -1 ? valueColor : graphColor);
    }

    /**
     * True when either user limit is set. It is false only when the minimum is Double.MIN_VALUE
     * and the maximum is Double.MAX_VALUE.
     */
    private boolean isUserSetMValue(DataStreamItemInfo itemInfo) {
        boolean userMaxSet = (itemInfo.getUserDefineMax() != Double.MAX_VALUE);
        return itemInfo.getUserDefineMin() == Double.MIN_VALUE ? userMaxSet : true;
    }

    /**
     * Runs on each bind: it gives the graph a height of 130 and the screen width in dp, and copies
     * the X range from the item.
     */
    private void initGraphView() {
        if (dataStreamItemInfo == null) {
            return;
        }
        int height = 130; // 图形的高度初始化
        graphView.setViewHeight(height);
        graphView.setSCREENWIDTH(phoneWidth);

        graphView.setMaxX(dataStreamItemInfo.getGraphMaxValue());
        graphView.setMinX(dataStreamItemInfo.getGraphMinValue());
    }

    @Override
    public DataStreamItemInfo getViewData() {
        return dataStreamItemInfo;
    }
}
