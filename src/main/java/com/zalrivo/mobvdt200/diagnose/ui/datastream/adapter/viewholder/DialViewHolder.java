/*
 * Binds one data-stream item to a dial-gauge row. It shows the item's name and value text, derives
 * the dial range from the item's axis settings or its observed limits, and passes the range and
 * current reading to the DialView. The holder keeps per-row state: the bound position, plus the
 * value and angle it last drew. That state is cleared whenever the holder is bound to a different
 * position. setDialAnimation drives a separate handle image with a RotateAnimation from the last
 * angle to the new one; if an earlier sweep is still running, it starts from where that sweep has
 * got to.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.Util;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.view.DialView;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;

public class DialViewHolder extends DataStreamViewHolder {
    public DialViewHolder(Context context, View itemView) {
        super(context, itemView);
        name = (TextView) itemView.findViewById(R.id.tv_name);
        dialView = (DialView) itemView.findViewById(R.id.dial_view);
        curValue = (TextView) itemView.findViewById(R.id.tv_value);
        ivSetting = itemView.findViewById(R.id.iv_setting_layout);
        this.valueColor = itemView.getContext().getResources().getColor(R.color.text_blue_color);
        // A press plays the click sound, and a release opens the settings for this position; a
        // cancel does nothing. Returning true consumes the whole gesture, so the view gets no regular click.
        ivSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppUtils.playClickSound(v.getContext());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        toDataStreamSetting(v, position);
                        break;
                }
                return true;
            }
        });
        ivHelpInfo = itemView.findViewById(R.id.iv_help_layout);

        // A release asks the hosting DataStreamActivity to show help for the bound item's id. If
        // the context is any other kind of object, nothing happens. The gesture is consumed here
        // as well.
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

    private int DIAL_DEGREE = 259; // 刻度值覆盖角度
    private int DIAL_SCALE = 75; // 一个表盘刻度的代表的刻度值

    /**
     * Starts at 259 / 75 ≈ 3.45 degrees per unit. setDialValues later replaces it with 259 / (max
     * - min), the number of degrees per unit of the range actually shown.
     */
    private float DIAL_DPS = DIAL_DEGREE * 1.0f / DIAL_SCALE; // 一个刻度对应的角度

    // 表盘指针中轴坐标
    private int dialCenterX = 18;
    /**
     * Both pivot coordinates are in dp and are converted to pixels when each rotation is built, so
     * the handle turns about the same point at any screen density.
     */
    private int dialCenterY = 104;
    public TextView name;
    private DialView dialView;
    public TextView firstValue;
    public TextView secondValue;
    public TextView thirdValue;
    public TextView forthValue;
    public TextView fifValue;
    public TextView sixValue;
    public TextView sevValue;
    public TextView eightValue;
    public TextView ninValue;

    public TextView dialTimes;
    public TextView dialUnit;
    public TextView dialMax;
    public ImageView dialHandle;
    private int position;
    private TextView curValue;
    /**
     * curItemValue is the value text last drawn by setDialAnimation, and curItemPos is the angle
     * that drawing ended on. A null curItemValue means nothing has been drawn for the current
     * position yet.
     */
    private String curItemValue;
    private double curItemPos;
    public View ivSetting;
    private int valueColor;
    private View ivHelpInfo;

    @Override
    public void bindViewData(DataStreamItemInfo data, int position) {
        if (data == null || position < 0)
            return;
        // A recycled holder must not treat another row's last value as its own, so the remembered
        // value and angle are dropped when the position changes.
        if (position != this.position) {
            curItemValue = null;
            curItemPos = 0;
        }
        this.position = position;
        this.dataStreamItemInfo = data;
        // Records that the item is shown as a dial; the dial is then drawn with animation.
        dataStreamItemInfo.setItemVisibleState(Util.ITEMSTATE_DIAL_GAUGE);
        invalidateDialView(true);

    }

    public void invalidateDialView(boolean animation) {
        if (dataStreamItemInfo == null || position < 0)
            return;

        int precision = dataStreamItemInfo.getPrecision(); // 精

        name.setText(dataStreamItemInfo.getName());

        String value = dataStreamItemInfo.getValue();
        setItemValue(curValue, dataStreamItemInfo, valueColor, true);

        // "--" means there is no reading yet, so the dial is given the item's minimum instead.
        // Otherwise the text is first formatted to the item's precision and then parsed.
        double num = Util.parseStringToNum(!value.equals("--") ? Util.getDigitFormat(precision, value)
                : String.valueOf(dataStreamItemInfo.getMin()));
        String unit = dataStreamItemInfo.getUnit();
        dialView.setUnit(unit);
        dialView.setPrecision(precision);
        // The range is kept in fields as well as being passed to the view.
        dMin = getDialMin(dataStreamItemInfo);
        dMax = getDrawImageMaxValue(dataStreamItemInfo);
        dialView.setRangeValue((float) dMin, (float) dMax);
        dialView.setCurValue((float) num, animation);
    }

    /**
     * For whole-number items, the maximum is raised so that the span splits into eight equal
     * steps. With min 0 and max 100, the distance is 100, 100 % 8 = 4, and 100 - 4 + 8 = 104 is
     * returned, giving steps of 13. Any other precision returns the maximum unchanged.
     */
    public double getDrawImageMaxValue(DataStreamItemInfo itemInfo) {
        double dMax = getDialMax(itemInfo);
        int precision = getItemPresition(itemInfo);
        if (precision == 0) {
            int distance = (int) (getDialMax(itemInfo) - getDialMin(itemInfo));
            if (distance % 8 != 0) {
                return (int) (dMax - distance % 8 + 8);
            }
        }
        return dMax;
    }

    /**
     * Double.MIN_VALUE in the Y-axis minimum marks "not set". In that case the lower of the item's
     * declared minimum and its smallest observed value is used; otherwise the Y-axis setting wins.
     */
    public double getDialMin(DataStreamItemInfo itemInfo) {
        double min = itemInfo.getYAxisMin() == Double.MIN_VALUE ? itemInfo.getMin() < itemInfo.getExistMin() ? itemInfo
                .getMin() : itemInfo.getExistMin() : itemInfo.getYAxisMin();
        Logger.e("DataStreamBean", "itemInfo.getMin() = " + itemInfo.getMin() + " itemInfo.getExistMin() = "
                + itemInfo.getExistMin());
        return min;
    }

    /**
     * Double.MAX_VALUE in the Y-axis maximum marks "not set". Then the larger of the declared and
     * observed maxima is used. For example, a declared max of 100 and an observed max of 120 gives
     * 120.
     */
    public double getDialMax(DataStreamItemInfo itemInfo) {
        double max = itemInfo.getYAxisMax() == Double.MAX_VALUE ? itemInfo.getMax() > itemInfo.getExistMax() ? itemInfo
                .getMax() : itemInfo.getExistMax() : itemInfo.getYAxisMax();
        Logger.e("DataStreamBean", "itemInfo.getMax() = " + itemInfo.getMax() + " itemInfo.getExistMax() = "
                + itemInfo.getExistMax());
        return max;
    }

    @Override
    public void invalidateView() {
        invalidateDialView(true);
    }

    private double dMin = 0, dMax = 0; // 要显示的范围的最小值和最大值

    /**
     * Fills nine scale labels at eighths of the range. With min 0 and max 104 they read 0, 13, 26
     * … 104, and the angle per unit becomes 259 / 104 ≈ 2.49.
     */
    private void setDialValues(double min, double max, int precision) {

        firstValue.setText(DiagUtils.getDigitFormat(precision, min));
        secondValue.setText(DiagUtils.getDigitFormat(precision, min + (max - min) * 1.0 * 1 / 8));
        thirdValue.setText(DiagUtils.getDigitFormat(precision, min + (max - min) * 1.0 * 2 / 8));
        forthValue.setText(DiagUtils.getDigitFormat(precision, min + (max - min) * 1.0 * 3 / 8));
        fifValue.setText(DiagUtils.getDigitFormat(precision, min + (max - min) * 1.0 * 4 / 8));
        sixValue.setText(DiagUtils.getDigitFormat(precision, min + (max - min) * 1.0 * 5 / 8));
        sevValue.setText(DiagUtils.getDigitFormat(precision, min + (max - min) * 1.0 * 6 / 8));
        eightValue.setText(DiagUtils.getDigitFormat(precision, min + (max - min) * 1.0 * 7 / 8));
        ninValue.setText(DiagUtils.getDigitFormat(precision, max));
        DIAL_DPS = DIAL_DEGREE * 1.0f / (float) (max - min);
        double existMax = dataStreamItemInfo.getExistMax();
        dialMax.setText(Util.titleStrings[7] + ":" + Util.getDigitFormat(precision, existMax));
    }

    // 指针表盘的线（起始边）
    private Double fMin = 0.0d;// 数据流指针起始位置
    private Double fMax = 0.0d;// 数据流指针结束位置

    /**
     * Rotates the handle image so that it shows the current reading. It continues from where any
     * earlier sweep has reached, then records the new angle, the distance moved and the time in
     * the item for the next call.
     */
    private void setDialAnimation(double min, double max, int precision) {
        DataStreamItemInfo data = dataStreamItemInfo;
        double beginAngle = 0.0, endAngle = 0.0; // 角度
        String itemValue = data.getValue();
        // "--" means no value yet, so the pointer uses the item's minimum
        String shownValue = itemValue;
        if (itemValue.equals("--"))
            shownValue = String.valueOf(data.getMin());

        // Redraws only on the first draw, when the value has changed, or when isMustInvalide
        // forces it. The flag is cleared afterwards either way.
        if (TextUtils.isEmpty(curItemValue) || !curItemValue.equals(itemValue) || isMustInvalide) {
            if (data.isDigit()) {
                double value; // 当前数值
                value = NumberUtils.parseNumber(shownValue);
                if (value > max) {
                    value = max;
                }
                if (value < min) {
                    value = min;
                }
                // The lowest value maps to -129 degrees. With min 0, max 104, fMin 0 and 2.49
                // degrees per unit, a value of 52 gives 52 × 2.49 − 129 ≈ 0.5, which is roughly
                // straight up.
                endAngle = ((float) value - fMin) * DIAL_DPS - 129;
                String lastDataString = data.getLastValue();
                long lastDataTime = data.getLastUpdateTime();
                // On the item's first reading, the last value and angle are seeded with the
                // current ones, so the handle jumps instead of sweeping.
                if (TextUtils.isEmpty(lastDataString)) {
                    lastDataString = shownValue;
                    data.setLastValue(shownValue);
                    data.setLastPos(endAngle);
                }
                beginAngle = DIAL_DPS * ((float) min - fMin) - 129;
                double dialMinDeg = beginAngle;
                double dialMaxDeg = DIAL_DPS * ((float) max - fMin) - 129;
                double lastPos = data.getLastPos();
                if (lastPos > dialMaxDeg)
                    lastPos = dialMaxDeg;
                if (lastPos < dialMinDeg)
                    lastPos = dialMinDeg;
                // The previous animation is kept in the handle's tag, so the handle's current
                // position can be estimated from it.
                if (dialHandle.getTag() instanceof RotateAnimation) {
                    RotateAnimation lastAnimation = (RotateAnimation) dialHandle.getTag();
                    long period = System.currentTimeMillis() - lastDataTime;
                    if (period <= lastAnimation.getDuration()) {
                        // A sweep is taken as linear over 500 ms. If the earlier sweep moved 100
                        // degrees and began 200 ms ago, the start point advances by 40 degrees.
                        // That angle is also converted back into a value with the inverse of the
                        // angle formula.
                        lastPos += period * data.getMoveDistanceAngle() / 500.0;
                        double lastValue = (lastPos + 129.0) / DIAL_DPS + fMin;
                        data.setLastValue(Double.toString(lastValue));
                        lastDataString = Double.toString(lastValue);
                        data.setLastPos(lastPos);
                    } else {
                        // Once the earlier sweep has finished, the handle sits at the angle last
                        // drawn, so that angle and its value become the start point.
                        if (curItemValue != null) {
                            data.setLastPos(curItemPos);
                            data.setLastValue(curItemValue);
                            lastDataString = curItemValue;
                        }

                    }
                    // The running sweep is cancelled before the new one starts, so the two
                    // animations do not compete for the handle.
                    if (!lastAnimation.hasEnded()) {
                        lastAnimation.cancel();
                    }
                }

                beginAngle = data.getLastPos();
                if (beginAngle > dialMaxDeg)
                    beginAngle = dialMaxDeg;
                if (beginAngle < dialMinDeg)
                    beginAngle = dialMinDeg;
                // An unchanged value gives a zero-length rotation, which also gets a duration of 0
                // below.
                if (itemValue.equals(lastDataString)) {
                    beginAngle = endAngle;
                }
                RotateAnimation animation;
                // An empty range would make the angle per unit meaningless, so the handle is
                // pinned at the -129 degree start.
                if ((min == max)) {
                    animation = new RotateAnimation((float) (-129), (float) (-129),
                            (float) AppUtils.dpToPxRounded(dialCenterX),
                            (float) AppUtils.dpToPxRounded(dialCenterY));
                } else {
                    animation = new RotateAnimation((float) (beginAngle), (float) (endAngle),
                            (float) AppUtils.dpToPxRounded(dialCenterX),
                            (float) AppUtils.dpToPxRounded(dialCenterY));
                }

                if (itemValue.equals(lastDataString))
                    animation.setDuration(0);
                else
                    animation.setDuration(500);

                // setFillAfter keeps the handle at the end angle after the animation finishes.
                animation.setFillAfter(true);
                curItemValue = itemValue;
                curItemPos = endAngle;
                // The distance moved and the update time recorded here are what the interpolation
                // above reads on the next call.
                data.setMoveDistanceAngle(endAngle - beginAngle);
                dialHandle.startAnimation(animation);
                dialHandle.setTag(animation);
                data.setLastUpdateTime(System.currentTimeMillis());
                double existMax = this.dataStreamItemInfo.getExistMax();
                dialMax.setText(Util.titleStrings[7] + ":" + DiagUtils.getDigitFormat(precision, existMax));
            }
            // Cleared even for non-numeric items, whose handle is never moved.
            isMustInvalide = false;
        }
    }

    @Override
    public DataStreamItemInfo getViewData() {
        return dataStreamItemInfo;
    }
}
