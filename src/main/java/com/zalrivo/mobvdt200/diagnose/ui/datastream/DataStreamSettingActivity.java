/*
 * Lets the user adjust how one live data stream item is shown: as text, graph or dial, in English
 * or metric units, and with a min/max range set on a range slider. initViewAndEvents looks the
 * item up by the "datastream_item_id" extra in the DataStreamInfo user list, then finds the views,
 * wires the listeners and fills the screen through setDataToShow and showAllValue. The fields
 * startMin, startMax, curUnit and precition hold the working range; showAllValue, the slider
 * callbacks and the plus/minus buttons all change them. On back or escape they are written into
 * the item under the unit whose check mark is visible, and the list position is returned as the
 * result. A broadcast receiver, alive from onCreate to onDestroy, refreshes the current-value text
 * while the screen is open.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.basewidget.MaterialRangeSlider;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.DataStreamInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.Util;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;

import java.util.List;

public class DataStreamSettingActivity extends DiagBaseActivity implements View.OnClickListener {

    private TextView tvItemName;
    private ImageView ivDisplayTxt;
    private ImageView ivDisplayGraph;
    private ImageView ivDisplayDial;
    private TextView tvUnitTitle;
    private TextView tvUnitEnValue;
    private TextView tvUnitMeValue;
    private ImageView ivUnitEnLine;
    private ImageView ivUnitCheck1;
    private ImageView ivUnitCheck2;
    private RelativeLayout rlytRange;
    private TextView tvCurValue;
    private TextView tvRangeValue;
    private TextView tvRangeMin;
    private TextView tvRangeMax;
    private ImageView ivReduce;
    private ImageView ivPlus;
    private MaterialRangeSlider mrsSlider;
    private TextView tvResumeAllDefault;
    /**
     * List position taken from the "item_position" extra (-1 when absent) and echoed back in the
     * result intent under INTENT_EXTRA_KEY_POSITION.
     */
    private int position;
    /**
     * Item taken from the DataStreamInfo user list, so the setters called on it here act on the
     * object held by that list.
     */
    private DataStreamItemInfo itemInfo;
    /**
     * Decimal places derived from the current value string; 0 switches the range text to whole
     * numbers and rounds slider values.
     */
    private int precition; //小数位

    public static final String INTENT_EXTRA_KEY_POSITION = "intent_extra_key_position";

    /**
     * Passed to setResult as the result code when the screen closes.
     */
    public static final int REQUEST_CODE_DATASTREAM_SETTING = 1; //请求码

    //发送更新当前值广播
    public static final String UPDATE_CURRENT_VALUE_BROADCASTRECEIVER_ACTION
            = "update_current_value_broadcastreceiver_action";

    /**
     * Unit suffix appended to the range text and given to the slider; it is an empty string when
     * the item has no unit for the chosen system.
     */
    private String curUnit;//当前单位

    /**
     * Working range shown on the slider; it is saved into itemInfo on a unit switch and on exit.
     */
    private double startMin;
    private double startMax;

    /**
     * State sets used as keys in createDefaultColorStateList; the minus sign before state_enabled
     * means the state must be absent for the entry to match.
     */
    private static final int[] CHECKED_STATE_SET = new int[]{
            android.R.attr.state_checked
    };
    private static final int[] DISABLED_STATE_SET = new int[]{
            -android.R.attr.state_enabled
    };

    private static final int[] EMPTY_STATE_SET = new int[]{
            android.R.attr.state_empty
    };


    //接收更新当前值广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the update action triggers a refresh; any other action reaching this receiver
            // is ignored.
            if (intent != null) {
                if (intent.getAction().equals(UPDATE_CURRENT_VALUE_BROADCASTRECEIVER_ACTION)) {
                    DataStreamSettingActivity.this.OnCurrentValueUpdate();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播
        IntentFilter refreshMsgIntentFilter = new IntentFilter();
        refreshMsgIntentFilter.addAction(UPDATE_CURRENT_VALUE_BROADCASTRECEIVER_ACTION);
        registerReceiver(receiver, refreshMsgIntentFilter);//注册广播
    }

    @Override
    protected boolean isAddUiManager() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_datastream_setting_activity;
    }

    @Override
    protected void initViewAndEvents() {
        // The screen closes without a result on a null intent, a missing or negative item id, or
        // an id past the list end; for example, with 5 items, id 5 fails because 5 <= 5.
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }
        int dataStreamItemId = intent.getIntExtra("datastream_item_id", -1);
        if (dataStreamItemId < 0) {
            finish();
            return;
        }
        List userItemsInfo = DataStreamInfo.getInstance().getUserItemsInfo();
        if (userItemsInfo == null || userItemsInfo.size() <= dataStreamItemId) {
            finish();
            return;
        }
        itemInfo = (DataStreamItemInfo) userItemsInfo.get(dataStreamItemId);
        // Read only after the item is found, so position is never echoed for an item that was
        // rejected.
        position = intent.getIntExtra("item_position", -1);
        initView();
        initViewListen();
        // The static flag is shared with DataStreamActivity; true shows text mode and the full
        // range instead of the saved user settings.
        setDataToShow(DataStreamActivity.isDefaultValue);
    }

    /**
     * Fills every section from itemInfo; isDefault replaces the saved display type and user range
     * with text mode and the full scaled range.
     */
    private void setDataToShow(boolean isDefault) {
        // Counts the non-empty unit strings; the unit title is hidden only when both the English
        // and metric units are empty.
        int unitNum = 0;
        tvItemName.setText(itemInfo.getName());
        //显示布局
        if (isDefault) {
            setDisplayTypeSelected(Util.TEXT);
        } else {
            setDisplayTypeSelected(itemInfo.getListItemState());
        }
        //显示单位
        String enUnit = itemInfo.getEnUnit();
        if (!TextUtils.isEmpty(enUnit)) {
            tvUnitEnValue.setText(enUnit);
            setUnitEnValueVisible(View.VISIBLE);
            ++unitNum;
        } else {
            setUnitEnValueVisible(View.GONE);
        }
        String meUnit = itemInfo.getMeUnit();
        if (!TextUtils.isEmpty(meUnit)) {
            tvUnitMeValue.setText(meUnit);
            setUnitMeValueVisible(View.VISIBLE);
            ++unitNum;
        } else {
            setUnitMeValueVisible(View.GONE);
        }

        if (unitNum == 0) {
            setUnitViewsVisible(View.GONE);
        } else {
            setUnitViewsVisible(View.VISIBLE);
        }

        // For a non-digit item, graph and dial are disabled and greyed, and the range block is
        // hidden when max minus min truncates to 0; for example, max 0.5 and min 0 give delta 0.
        if (!itemInfo.isDigit()) {
            int delta = (int) (itemInfo.getEnMax() - itemInfo.getEnMin());
            //范围为0时隐藏范围布局
            if ((delta) == 0) {
                rlytRange.setVisibility(View.GONE);
            }
            //如果数字不支持数字,当前值，显示范围，图形显示置灰
            ivDisplayDial.setEnabled(false);
            ivDisplayGraph.setEnabled(false);
            // Tint comes from createDefaultColorStateList, which maps the disabled state to gray;
            // setIcon tints fresh copies, so other views using the same drawables keep their look.
            ColorStateList tintInvalid = createDefaultColorStateList(android.R.attr.textColorSecondary);
            Drawable drawableGraph = AppCompatResources.getDrawable(this, R.drawable.select_display_graph);
            setIcon(ivDisplayGraph, drawableGraph, tintInvalid);
            Drawable drawableDial = AppCompatResources.getDrawable(this, R.drawable.select_display_dia);
            setIcon(ivDisplayDial, drawableDial, tintInvalid);
            tvCurValue.setText(itemInfo.getEnValue());
        }

        // showAllValue sets startMin, startMax and curUnit, which the slider then receives here.
        showAllValue(itemInfo.getDsItemInfoUnit(), isDefault);

        mrsSlider.setUnit(curUnit);
        mrsSlider.setEndValue(startMax, false);
        mrsSlider.setStartValue(startMin, false);

        mrsSlider.invalidate();
    }


    /**
     * Three branches share one pattern: show the current value with its unit ("--" when empty),
     * derive precision from that text, scale the bounds to it, format the range text, set slider
     * bounds and start values, and move the check mark. Any unit other than English or Metric uses
     * the US unit string with the metric values and bounds.
     */
    private void showAllValue(Unit unit, boolean isDefaultValue) {
        if (unit == Unit.English) {
            String unitEn = itemInfo.getEnUnit();
            String value = TextUtils.isEmpty(itemInfo.getEnValue()) ? "--" : itemInfo.getEnValue();
            tvCurValue.setText(value + (TextUtils.isEmpty(unitEn) ? "" : unitEn));
            // Precision is taken from the displayed string, so "--" for an empty value also feeds
            // into it.
            precition = DiagUtils.getDigitPrecision(value);
            double min = Util.getScaleDouble(precition, itemInfo.getEnMin());
            double max = Util.getScaleDouble(precition, itemInfo.getEnMax());
            String unitEnNew = TextUtils.isEmpty(unitEn) ? "" : unitEn;
            String sRang = String.format(getResources().getString(R.string.range_value), Double.toString(min), unitEnNew, Double.toString(max), unitEnNew);

            // With no decimals the range text shows whole numbers; for example, bounds 0.0 and
            // 255.0 read as "0" and "255" instead of "0.0" and "255.0".
            if (precition == 0) {
                sRang = String.format(getResources().getString(R.string.range_value), Integer.toString((int) min), unitEnNew, Integer.toString((int) max), unitEnNew);
            }

            tvRangeValue.setText(sRang);
            curUnit = unitEnNew;

            mrsSlider.setMin(min);
            mrsSlider.setMax(max);
            double start_Min;
            double start_Max;
            // With default values the selection covers the whole scale; otherwise it uses the user
            // range saved for the English system.
            if (isDefaultValue) {
                start_Min = min;
                start_Max = max;
            } else {
                start_Min = itemInfo.getUserDefineEnMin();
                start_Max = itemInfo.getUserDefineEnMax();
            }
            mrsSlider.setStartEndValues(start_Min, start_Max);
            startMin = start_Min;
            startMax = start_Max;
            // OnEscClick reads this check mark's visibility to decide which unit and range to
            // save, so it must track the unit shown.
            ivUnitCheck1.setVisibility(View.VISIBLE);
            ivUnitCheck2.setVisibility(View.GONE);

            // When the metric unit text equals the English one, the metric option is hidden
            // because choosing it would show the same unit.
            if (!TextUtils.isEmpty(itemInfo.getMeUnit())) {
                if (itemInfo.getMeUnit().equals(unitEnNew)) {
                    setUnitMeValueVisible(View.GONE);
                }
            }
        } else if (unit == Unit.Metric) {
            String unitMe = itemInfo.getMeUnit();
            unitMe = TextUtils.isEmpty(unitMe) ? "" : unitMe;
            String value = TextUtils.isEmpty(itemInfo.getMeValue()) ? "--" : itemInfo.getMeValue();
            precition = DiagUtils.getDigitPrecision(value);
            double min = Util.getScaleDouble(precition, itemInfo.getMeMin());
            double max = Util.getScaleDouble(precition, itemInfo.getMeMax());
            tvCurValue.setText(value + unitMe);
            String sRang = String.format(getResources().getString(R.string.range_value), Double.toString(min), unitMe, Double.toString(max), unitMe);
            if (precition == 0) {
                sRang = String.format(getResources().getString(R.string.range_value), Integer.toString((int) min), unitMe, Integer.toString((int) max), unitMe);
            }
            tvRangeValue.setText(sRang);

            curUnit = unitMe;

            mrsSlider.setMin(min);
            mrsSlider.setMax(max);
            double start_Min;
            double start_Max;
            // With default values the selection spans the full metric scale; otherwise the saved
            // metric user range is used.
            if (isDefaultValue) {
                start_Min = min;
                start_Max = max;
            } else {
                start_Min = itemInfo.getUserDefineMeMin();
                start_Max = itemInfo.getUserDefineMeMax();
            }
            mrsSlider.setStartEndValues(start_Min, start_Max);
            startMin = start_Min;
            startMax = start_Max;
            // The second check mark marks metric; OnEscClick treats anything but the first mark as
            // metric.
            ivUnitCheck1.setVisibility(View.GONE);
            ivUnitCheck2.setVisibility(View.VISIBLE);
            // The English option and its divider line are hidden when its unit text matches the
            // metric one.
            if (!TextUtils.isEmpty(itemInfo.getEnUnit())) {
                if (itemInfo.getEnUnit().equals(unitMe)) {
                    findViewById(R.id.iv_unit_value1_line).setVisibility(View.GONE);
                    setUnitEnValueVisible(View.GONE);
                }
            }
            mrsSlider.setUnit(curUnit);
        } else {
            String unitMe = itemInfo.getUsUnit();
            unitMe = TextUtils.isEmpty(unitMe) ? "" : unitMe;
            String value = TextUtils.isEmpty(itemInfo.getMeValue()) ? "--" : itemInfo.getMeValue();
            precition = DiagUtils.getDigitPrecision(value);
            double min = Util.getScaleDouble(precition, itemInfo.getMeMin());
            double max = Util.getScaleDouble(precition, itemInfo.getMeMax());
            tvCurValue.setText(value + unitMe);
            String sRang = String.format(getResources().getString(R.string.range_value), Double.toString(min), unitMe, Double.toString(max), unitMe);
            if (precition == 0) {
                sRang = String.format(getResources().getString(R.string.range_value), Integer.toString((int) min), unitMe, Integer.toString((int) max), unitMe);
            }
            tvRangeValue.setText(sRang);
            curUnit = unitMe;
            mrsSlider.setMin(min);
            mrsSlider.setMax(max);
            double start_Min;
            double start_Max;
            if (isDefaultValue) {
                start_Min = min;
                start_Max = max;
            } else {
                start_Min = itemInfo.getUserDefineMeMin();
                start_Max = itemInfo.getUserDefineMeMax();
            }
            mrsSlider.setStartEndValues(start_Min, start_Max);
            startMin = start_Min;
            startMax = start_Max;
            ivUnitCheck1.setVisibility(View.GONE);
            ivUnitCheck2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(itemInfo.getEnUnit())) {
                if (itemInfo.getEnUnit().equals(unitMe)) {
                    findViewById(R.id.iv_unit_value1_line).setVisibility(View.GONE);
                    setUnitEnValueVisible(View.GONE);
                }
            }
            mrsSlider.setUnit(curUnit);
        }
    }

    //设置单位标题的显示
    private void setUnitViewsVisible(int visible) {
        tvUnitTitle.setVisibility(visible);
    }

    private void setUnitMeValueVisible(int visible) {
        tvUnitMeValue.setVisibility(visible);
        findViewById(R.id.rlyt_unit_value2).setVisibility(visible);
    }

    private void setUnitEnValueVisible(int visible) {
        tvUnitEnValue.setVisibility(visible);
        ivUnitEnLine.setVisibility(visible);
        findViewById(R.id.rlyt_unit_value1).setVisibility(visible);
    }

    /**
     * All three icons are cleared first, so exactly one is selected for the known types; graph
     * shows the range block, text and dial hide it. For an unknown type none is selected and the
     * range block keeps its visibility.
     */
    private void setDisplayTypeSelected(int type) {
        ivDisplayDial.setSelected(false);
        ivDisplayGraph.setSelected(false);
        ivDisplayTxt.setSelected(false);
        switch (type) {
            case Util.TEXT:
                ivDisplayTxt.setSelected(true);
                rlytRange.setVisibility(View.GONE);
                break;
            case Util.GRAPH:
                ivDisplayGraph.setSelected(true);
                rlytRange.setVisibility(View.VISIBLE);
                break;
            case Util.DIAL:
                ivDisplayDial.setSelected(true);
                rlytRange.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks dial, then graph, then text; if none is selected the result is TEXT.
     */
    private int getDisplayTypeSelected() {
        int type = Util.TEXT;
        if (ivDisplayDial.isSelected()) {
            type = Util.DIAL;
        } else if (ivDisplayGraph.isSelected()) {
            type = Util.GRAPH;
        } else if (ivDisplayTxt.isSelected()) {
            type = Util.TEXT;
        }
        return type;
    }


    private void initView() {
        tvItemName = (TextView) findViewById(R.id.tv_item_name);
        ivDisplayTxt = (ImageView) findViewById(R.id.iv_diplay_txt);
        ivDisplayGraph = (ImageView) findViewById(R.id.iv_display_graph);
        ivDisplayDial = (ImageView) findViewById(R.id.iv_diplay_dia);
        tvUnitTitle = (TextView) findViewById(R.id.tv_unit_title);
        tvUnitEnValue = (TextView) findViewById(R.id.tv_unit_value1);
        tvUnitMeValue = (TextView) findViewById(R.id.tv_unit_value2);
        ivUnitEnLine = (ImageView) findViewById(R.id.iv_unit_value1_line);
        ivUnitCheck1 = (ImageView) findViewById(R.id.iv_unit_check1);
        ivUnitCheck2 = (ImageView) findViewById(R.id.iv_unit_check2);
        rlytRange = (RelativeLayout) findViewById(R.id.rlyt_range_progress);
        tvCurValue = (TextView) findViewById(R.id.tv_cur_value);
        tvRangeValue = (TextView) findViewById(R.id.tv_range_value);
        tvRangeMin = (TextView) findViewById(R.id.tv_range_min);
        tvRangeMax = (TextView) findViewById(R.id.tv_range_max);
        ivReduce = (ImageView) findViewById(R.id.iv_reduce_value);
        ivPlus = (ImageView) findViewById(R.id.iv_plus_value);
        mrsSlider = (MaterialRangeSlider) findViewById(R.id.mrs_slider);
        tvResumeAllDefault = (TextView) findViewById(R.id.tv_resume_all_default);
        // titleTv belongs to the base activity.
        titleTv.setText(R.string.datastream_detail);
        setToolLeft2Visible(View.GONE);
        // The separate min/max labels stay hidden; the range is shown only as text in
        // tvRangeValue.
        tvRangeMax.setVisibility(View.GONE);
        tvRangeMin.setVisibility(View.GONE);
        // Lollipop and later get the check icon from drawable resources; older versions get it
        // from mipmap resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivUnitCheck1.setBackgroundResource(R.drawable.ic_check_black_24dp);
            ivUnitCheck2.setBackgroundResource(R.drawable.ic_check_black_24dp);
        } else {
            ivUnitCheck1.setBackgroundResource(R.mipmap.unit_check);
            ivUnitCheck2.setBackgroundResource(R.mipmap.unit_check);
        }
    }

    /**
     * Copies the drawable through its constant state when one exists, then wraps and mutates it so
     * the tint stays on this copy; a null drawable goes straight to setImageDrawable, which clears
     * the image.
     */
    public void setIcon(ImageView imageView, Drawable drawable, ColorStateList colorStateList) {
        if (drawable != null) {
            Drawable.ConstantState state = drawable.getConstantState();
            drawable = state != null ? state.newDrawable() : drawable;
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(drawable, colorStateList);
        }
        imageView.setImageDrawable(drawable);
    }

    /**
     * Returns null when either theme attribute fails to resolve. States are matched in order and
     * the first match wins, so a disabled icon gets Color.GRAY even when it is also checked, and
     * checked or empty icons get datastream_status_bar_color.
     */
    private ColorStateList createDefaultColorStateList(int baseColorThemeAttr) {
        ColorStateList baseColor = null;
        TypedValue value = new TypedValue();
        if (!getTheme().resolveAttribute(baseColorThemeAttr, value, true)) {
            return null;
        }
        //默认的ColorStateList
        baseColor = AppCompatResources.getColorStateList(this, value.resourceId);
        if (!getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
            return null;
        }
        int colorPrimary = value.data;
        int defaultColor = baseColor.getDefaultColor();
        int disabledColor = getResources().getColor(R.color.datastream_status_bar_color);
        return new ColorStateList(
                new int[][]{
                        DISABLED_STATE_SET, CHECKED_STATE_SET, EMPTY_STATE_SET
                },
                new int[]{
                        Color.GRAY, disabledColor, disabledColor
                }
        );
    }


    private void initViewListen() {
        ivDisplayTxt.setOnClickListener(this);
        ivDisplayGraph.setOnClickListener(this);
        ivDisplayDial.setOnClickListener(this);
        ivReduce.setOnClickListener(this);
        ivPlus.setOnClickListener(this);
        tvResumeAllDefault.setOnClickListener(this);
        findViewById(R.id.rlyt_unit_value1).setOnClickListener(this);
        findViewById(R.id.rlyt_unit_value2).setOnClickListener(this);
        // Callbacks keep startMin and startMax in step with the slider thumbs and rewrite the
        // range text on every change.
        mrsSlider.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMinChanged(double min) {
                // The reported value is scaled to the current precision; at precision 0 it is then
                // rounded, so 12.6 becomes 13 and reads as "13".
                startMin = min;
                startMin = Util.getScaleDouble(precition, startMin);
                String range = String.format(getResources().getString(R.string.range_value), Double.toString(startMin), curUnit, Double.toString(startMax), curUnit);
                if (DataStreamSettingActivity.this.precition == 0) {
                    startMin = Math.round(startMin);
                    range = String.format(getResources().getString(R.string.range_value), Integer.toString((int) startMin), curUnit, Integer.toString((int) startMax), curUnit);
                }
                tvRangeValue.setText(range);
            }

            @Override
            public void onMaxChanged(double max) {
                // Same as onMinChanged for the upper thumb; at precision 0 the text shows both
                // ends cast to int.
                startMax = max;
                startMax = Util.getScaleDouble(precition, startMax);
                String range = String.format(getResources().getString(R.string.range_value), Double.toString(startMin), curUnit, Double.toString(startMax), curUnit);
                if (DataStreamSettingActivity.this.precition == 0) {
                    startMax = Math.round(startMax);
                    range = String.format(getResources().getString(R.string.range_value), Integer.toString((int) startMin), curUnit, Integer.toString((int) startMax), curUnit);
                }
                tvRangeValue.setText(range);
            }

            @Override
            public void onRangeSliderMoved() {
                // Any drag clears the shared default flag, so the saved user range is used the
                // next time this screen opens.
                DataStreamActivity.isDefaultValue = false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_resume_all_default:
                //恢复默认
                DataStreamActivity.isDefaultValue = true;
                setDataToShow(true);

                if (rlytRange.getVisibility() == View.VISIBLE) {
                    mrsSlider.refreshRange();
                }
                break;
            case R.id.iv_diplay_txt:
                //显示文本
                setDisplayTypeSelected(Util.TEXT);
                // Display-type clicks update itemInfo at once, not only on exit.
                itemInfo.setListItemState(Util.TEXT);
                break;
            case R.id.iv_display_graph:
                //显示图形
                setDisplayTypeSelected(Util.GRAPH);
                itemInfo.setListItemState(Util.GRAPH);
                break;
            case R.id.iv_diplay_dia:
                setDisplayTypeSelected(Util.DIAL);
                itemInfo.setListItemState(Util.DIAL);
                break;
            case R.id.iv_reduce_value:
                //范围小值减小
                startMin = startMin - 1;
                mrsSlider.setStartValue(startMin, true);
                break;
            case R.id.iv_plus_value:
                //范围大值增加
                startMax = startMax + 1;
                mrsSlider.setEndValue(startMax, true);
                break;
            case R.id.rlyt_unit_value1:
                //单位 英制
                showAllValue(Unit.English, false);
                if (rlytRange.getVisibility() == View.VISIBLE) {
                    mrsSlider.refreshRange();
                }
                itemInfo.setDsItemInfoUnit(Unit.English);//设置显示单位为英制
                itemInfo.setUserDefineEnMin(startMin);
                itemInfo.setUserDefineEnMax(startMax);
                break;
            case R.id.rlyt_unit_value2:
                //制式 公制
                showAllValue(Unit.Metric, false);
                if (rlytRange.getVisibility() == View.VISIBLE) {
                    mrsSlider.refreshRange();
                }
                itemInfo.setDsItemInfoUnit(Unit.Metric);//设置显示单位为公制
                itemInfo.setUserDefineMeMin(startMin);
                itemInfo.setUserDefineMeMax(startMax);
                break;
            default:
                break;
        }

    }

    @Override
    protected void OnEscClick() {
        // Saves the selected display type, then the unit implied by the visible check mark: the
        // first mark means English, anything else means metric, with the matching user range.
        itemInfo.setListItemState(getDisplayTypeSelected());//更新布局形式到本地数据
        //更新单位,筛选
        int curUnitView1Visible = ivUnitCheck1.getVisibility();
        if (curUnitView1Visible == View.VISIBLE) {
            itemInfo.setDsItemInfoUnit(Unit.English);//设置显示单位为英制
            itemInfo.setUserDefineEnMin(startMin);
            itemInfo.setUserDefineEnMax(startMax);
        } else {
            itemInfo.setDsItemInfoUnit(Unit.Metric);//设置显示单位为公制
            itemInfo.setUserDefineMeMin(startMin);
            itemInfo.setUserDefineMeMax(startMax);
        }
        //返回结果
        Intent intent = new Intent();
        // The caller uses the returned position to find which list row to refresh.
        intent.putExtra(INTENT_EXTRA_KEY_POSITION, position);
        setResult(REQUEST_CODE_DATASTREAM_SETTING, intent);

        finish();
        // Passing 0 for both animations right after finish closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void OnBack() {
        // Back goes through the same save-and-return path as escape, so leaving either way keeps
        // the edits.
        OnEscClick();
    }


    @Override
    public void sendMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    //更新当前值
    public void OnCurrentValueUpdate() {
        if (itemInfo == null) {
            return;
        }
        Unit unit = itemInfo.getDsItemInfoUnit();
        if (unit == Unit.English) {
            String unitEn = itemInfo.getEnUnit();
            String value = TextUtils.isEmpty(itemInfo.getEnValue()) ? "--" : itemInfo.getEnValue();
            tvCurValue.setText(value + (TextUtils.isEmpty(unitEn) ? "" : unitEn));
        } else if (unit == Unit.Metric) {
            String unitMe = itemInfo.getMeUnit();
            unitMe = TextUtils.isEmpty(unitMe) ? "" : unitMe;
            String value = TextUtils.isEmpty(itemInfo.getMeValue()) ? "--" : itemInfo.getMeValue();
            tvCurValue.setText(value + unitMe);
        }


    }
}
