/*
 * Collects static helpers and shared constants for diagnostic screens: metric and imperial
 * conversion keyed by UNIT_TYPE codes, decimal formatting of readings, colour conversion from
 * integers whose low byte is red, a process-wide lock, pacing of activity display, and lookup or
 * update of button data. UnitEn2Me and UnitMe2En take the same codes but convert in opposite
 * directions, and both return unknown codes unchanged. onActivityShowStart stamps a time that
 * onActivityShowEnd later waits against; the two share that stamp and the last activity in static
 * fields. The item holder classes store every string through newString.
 */
package com.zalrivo.mobvdt200.diagnose.utils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DiagUtils {
    // java 与C 中布标准大小偏移值
    public static final int C_100 = 100;
    public static final int C_500 = 500;
    // HIPPO服务标识
    public static final String HIPPO_SERVICE_IDENTIFIER = "DataStreamChart";

    //  Activity 延迟显示
    public static final long MILLSEC = 1000L;
    public static final long MILLSEC2 = 2000L;
    /**
     * Minimum gap in milliseconds that onActivityShowEnd enforces after a switch to a different
     * activity.
     */
    public static final int MILLSECOND = 300;
    public static final int PAGES = 2;

    public static final int TEN = 10;
    public static final int EIGHT = 8;
    public static final int SEVEN = 7;


    public static final int UPDATEITEMVIEW = 0x001f;

    // 数值显示格式及其小数位数
    public static final int TEXT_FORMAT_PRE = 2;
    public static final int TEXT_FORMAT_PRE1 = 3;
    /**
     * These patterns have two and three decimals, matching TEXT_FORMAT_PRE and TEXT_FORMAT_PRE1;
     * getDigitFormatStr builds the same patterns from those counts.
     */
    public static final String TEXT_FORMAT = "##0.00";
    public static final String TEXT_FORMAT1 = "##0.000";

    /**
     * A single lock shared by every caller of lock, tryLock and unlock. Because it is reentrant, a
     * thread that already holds it can lock again, and it must unlock once for each lock.
     */
    private static Lock s_lock = new ReentrantLock();

    /**
     * onActivityShowEnd updates this only when the activity changes; onActivityShowStart writes
     * the time stamp below.
     */
    private static DiagBaseActivity s_lastActivity = null;
    private static long s_lCurMillis = 0;

    public final static int SCALE = 75;
    public final static int LINE_NUM1 = 1;
    public final static int LINE_NUM2 = 2;
    public final static int LINE_NUM3 = 3;
    //在图形化界面，x轴下网格左归0点值
    public final static int CENTERX = 18;
    //在图形化界面，y轴左网格上归0点值
    public final static int CENTERY = SCALE + 29;
    //显示图形化界面
    public final static int GRAPH = 1;
    //显示图形化界面缩放后的高度
    public final static int GRAPH_HEIGHT = 270;
    //全屏显示图形化界面
    public final static int FULLSCREEN_GRAPH_HEIGHT = 520;
    //显示图形化界面宽度
    public final static int GRAPH_WIDTH = 840;
    //C++返回值 常量定义偏移
    public final static int TEXT = 0;
    /**
     * GRAPH_ZOOM_LEVEL_X and CURRENT_X_VALUE are not final, so any code can change these shared
     * values at run time; CURRENT_X_VALUE starts at -10.
     */
    public static int GRAPH_ZOOM_LEVEL_X = 1;
    public final static int ITEMSTATE_TEXT = 101;
    public final static int ITEMSTATE_GRAPH = 102;
    //点击波形or数值时传递的参数名字
    public final static String SHOWC_CHART = "showChart";
    public static int CURRENT_X_VALUE = -TEN;
    public final static int DATA_CACHE = 30;
    /**
     * Evaluates to 103, which falls between ITEMSTATE_GRAPH and ITEMSTATE_DIGITAL_GAUGE.
     */
    public final static int ITEMSTATE_MERGE_GRAPH = 100 + LINE_NUM3;
    //显示数字型数据流
    public final static int ITEMSTATE_DIGITAL_GAUGE = 104;
    public final static int ITEMSTATE_ANALOG_METER = 105;
    public final static int ITEMSTATE_DIAL_GAUGE = 106;
    public final static int ITEMSTATE_BAR_GAUGE = 107;
    /**
     * Same value as ITEMSTATE_ANALOG_METER, 105, so the two cannot be told apart.
     */
    public final static int DEL = ITEMSTATE_ANALOG_METER;
    public final static int DIAL = 2;
    public final static int DATA_ANALOG_DEGREE = 155;
    public final static int DEGREE = 259;
    public final static int DATA_ANALOG_X = 20;
    /**
     * Evaluates to 80.
     */
    public static final int DEFINE_GRAPH_SCOPE_MIN_VALUE = EIGHT * TEN;
    public static final int DEFINE_GRAPH_SCOPE_MAX_VALUE = 10;
    public static final int DEFINE_GRAPH_Y_MAX_LEVEL = 4;

    public static final int DATA_ANALOG_Y = 127;
    public static final int DIG_ANG = 129;

    /**
     * 将英制转换为公制单位
     *
     * @param unit
     * @param SrcData
     * @return
     */
    public static double UnitEn2Me(int unit, double SrcData) {
        // Unknown unit codes return the input unchanged. The speed, distance, temperature and
        // kPa-to-psi cases cast to int, dropping the fraction toward zero. For example, 60
        // mph gives 60 / 0.6214 = 96.55, returned as 96.0, and 100 °F gives 68 * 5 / 9 = 37.78,
        // returned as 37.0.
        switch (unit) {
            // Both codes share one formula, miles to kilometres.
            case UNIT_TYPE.KM_H2MPH:
            case UNIT_TYPE.KM2MILE:
                SrcData = (int) (SrcData / 0.6214);
                break;
            case UNIT_TYPE.C2F:
                SrcData = (int) ((SrcData - 32) * 5 / 9);
                break;
            case UNIT_TYPE.G_S2LB_S: {
                SrcData = SrcData * 453.59237;
                break;
            }
            // Pounds per minute to grams per second: 453.59237 grams per pound divided by 60
            // seconds, so 6 lb/min gives 45.359237.
            case UNIT_TYPE.G_S2LB_MIN: {
                SrcData = 453.59237 * SrcData / 60;
                break;
            }
            // Inches of water to pascals; both codes use the same factor.
            case UNIT_TYPE.PA_S2INH2O_S:
            case UNIT_TYPE.PA_2INH2O: {
                SrcData = SrcData * 249.08890999999997;
                break;
            }
            // Example: 14.7 psi gives 101.352825 before the cast and 101.0 after it.
            case UNIT_TYPE.KPA2PSI: {
                SrcData = ((SrcData * 6.89475));
                SrcData = (int) SrcData;
                break;
            }
            // Psi to megapascals, using the kPa factor divided by 1000; 145 psi gives about
            // 0.99974.
            case UNIT_TYPE.MPA2PSI: {
                SrcData = SrcData * 6.89475 / 1000;
                break;
            }
            case UNIT_TYPE.KPA2INHG: {
                // The whole value is scaled, fraction included: 29.9 gives 29.9 * 3.38639 ≈
                // 101.253.
                SrcData = SrcData * 3.38639;
                break;
            }
            // Pounds to kilograms: 10 lb gives 4.5359.
            case UNIT_TYPE.KG2LBS: {
                SrcData = SrcData * 0.45359;
                break;
            }
            // Gallons to litres: 2 gallons gives 7.57.
            case UNIT_TYPE.LITER2GALLON: {
                SrcData = 1 * SrcData * 3.785;
                break;
            }
            case UNIT_TYPE.G2LBS: {
                SrcData = SrcData * 453.59237;
                break;
            }
            // Pounds per gallon to grams per litre: 1 lb/gal gives 453.59 / 3.785 ≈ 119.84.
            case UNIT_TYPE.G_L2LB_GALLON: {
                SrcData = 453.59 * SrcData / 3.785;
                break;
            }
            default:
                break;
        }
        return SrcData;
    }

    /**
     * 将公制单位转换为英制单位
     */
    public static double UnitMe2En(int unit, double SrcData) {
        // Reverses UnitEn2Me code by code. Here only the two speed and distance codes and C2F
        // truncate, so a round trip can lose value: 100 km/h gives 62.14, returned as 62, and
        // converting back gives 62 / 0.6214 = 99.77, returned as 99.
        switch (unit) {
            case UNIT_TYPE.KM_H2MPH:
            case UNIT_TYPE.KM2MILE:
                SrcData = (int) ((SrcData * 0.6214));
                break;
            case UNIT_TYPE.C2F:
                // The int cast truncates toward zero: 37 °C gives 98.6, returned as 98, and -17.5
                // °C gives 0.5, returned as 0.
                SrcData = (int) (32 + SrcData * 1.8);
                break;
            // Grams per second to pounds per minute: 10 g/s gives 0.0022046 * 10 * 60 = 1.32276.
            case UNIT_TYPE.G_S2LB_MIN: {
                SrcData = 0.0022046 * SrcData * 60;
                break;
            }
            // Kilopascals to psi, keeping the fraction: 100 kPa gives 14.503.
            case UNIT_TYPE.KPA2PSI: {
                SrcData = SrcData * 0.14503;
                break;
            }
            case UNIT_TYPE.KG2LBS: {
                SrcData = SrcData * 2.20462;
                break;
            }
            case UNIT_TYPE.LITER2GALLON: {
                SrcData = SrcData * 0.26417;
                break;
            }
            case UNIT_TYPE.KPA2INHG: {
                SrcData = SrcData / 3.38639;
                break;
            }
            case UNIT_TYPE.G_S2LB_S: {
                SrcData = SrcData * 0.0022046 * 1;
                break;
            }
            case UNIT_TYPE.PA_S2INH2O_S:
            case UNIT_TYPE.PA_2INH2O: {
                SrcData = SrcData / 249.08890999999997;
                break;
            }
            case UNIT_TYPE.G2LBS: {
                SrcData = SrcData / 453.59237;
                break;
            }
            case UNIT_TYPE.G_L2LB_GALLON: {
                SrcData = 3.785 * SrcData / 453.59;
                break;
            }
            // Megapascals to psi: 1 MPa gives 145.03.
            case UNIT_TYPE.MPA2PSI: {
                SrcData = SrcData * 0.14503 * 1000;
                break;
            }
            default:
                break;
        }
        return SrcData;
    }

    /**
     * double转成 字符串
     *
     * @param value
     * @return
     */
    public static String double2String(double value) {
        // Uses Double.toString, so magnitudes of 10^7 or more, or below 10^-3, come out in
        // exponent form such as 1.0E7, and NaN and infinities come out as words.
        return String.valueOf(value);
    }

    /**
     * 赋值字符串
     *
     * @param value
     * @return 如果为空的情况下，返回null
     */
    public static String newString(String value) {
        // Returns a separate String object with the same characters; null stays null.
        return value == null ? null : new String(value);
    }


    /**
     * s_lock.lock()
     *
     */
    public static void lock() {
        // Blocks until the shared lock is free. Each call must be matched by unlock on the same
        // thread.
        if (s_lock != null) {
            s_lock.lock();
        }
    }


    /**
     * s_lock.tryLock()
     *
     * @return
     */
    public static boolean tryLock() {
        if (s_lock != null) {
            // Returns at once: true if the lock was free or is already held by this thread, false
            // if another thread holds it.
            return s_lock.tryLock();
        }
        return false;
    }


    /**
     * s_lock.unLock()
     *
     */
    public static void unlock() {
        if (s_lock != null) {
            // ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread
            // does not hold the lock.
            s_lock.unlock();
        }
    }


    /**
     * 交换C++颜色值的R、B通道，并将透明度设为0xFE
     *
     * @return
     */
    public static int CPlusPlusColorConvert(int rgb) {
        // Bits 0 to 7 move to 16 to 23, bits 16 to 23 move to 0 to 7, bits 8 to 15 stay, and the
        // top byte is replaced by 0xFE. Shifts bind tighter than & and |, so no more parentheses
        // are needed. Example: 0x12345678 gives 0xFE785634.
        return 0xFE000000 | (rgb & 0xFF) << 16 | 0xFF00 & rgb | (0xFF0000 & rgb) >> 16;
    }

    /**
     * 将C++的颜色数据，转换为Java颜色值
     *
     * @param rgb
     * @return
     */
    public static int parseCPPColorToJavaColor(int rgb) {
        // The low byte becomes red, the next green and the third blue. The top byte is ignored and
        // Color.rgb sets alpha to 0xFF. Example: 0x12345678 gives 0xFF785634, which matches
        // CPlusPlusColorConvert except for the alpha byte.
        int r, g, b;
        //rgb值，只保留最后24位
        r = rgb & 0x000000FF;
        g = rgb >> 8 & 0x0000000FF;
        b = rgb >> 16 & 0x000000FF;

        return Color.rgb(r, g, b);
    }

    /**
     * Activity显示前记录时间
     */
    public static void onActivityShowStart() {
        // Must run before onActivityShowEnd. If the stamp is still 0, the elapsed time is far
        // above both thresholds and the end call returns at once.
        s_lCurMillis = System.currentTimeMillis();
    }

    /**
     * Activity 显示后，等待距显示开始至少 MILLSECOND 毫秒（同一个 Activity 为 50 毫秒）。
     *
     */
    public static void onActivityShowEnd(DiagBaseActivity curActivity) {

        // Activities are compared by reference. Example: with the start stamped at t and the end
        // called at t + 120 ms for a different activity, this sleeps about 180 ms and then records
        // that activity. A later end call for the same activity waits only until 50 ms have
        // passed.
        if (s_lastActivity != curActivity) { // 当从其他窗口切换到另外一个窗口的时候，需要时间间隔MILLSECOND
            while (System.currentTimeMillis() - s_lCurMillis < MILLSECOND) {
                try {
                    // Sleeps for the remaining time, at least 1 ms, then loops to check again. An
                    // early wake or an interrupt therefore shortens only one sleep, not the total
                    // wait; the thrown exception clears the interrupt status.
                    Thread.sleep(Math.max(1L, MILLSECOND - (System.currentTimeMillis() - s_lCurMillis)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            s_lastActivity = curActivity;
        } else { // 同一个窗口刷新的时候，只需要等待50 毫秒
            // Same loop with a 50 ms threshold; s_lastActivity is left unchanged.
            while (System.currentTimeMillis() - s_lCurMillis < 50L) {
                try {
                    Thread.sleep(Math.max(1L, 50L - (System.currentTimeMillis() - s_lCurMillis)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在按钮列表中按ID查找按钮信息
     *
     * @param btnList
     * @param btnId
     * @return 找不到时返回 null
     */
    public static BaseButtonInfo findStaticButtonInfoWithId(Vector<BaseButtonInfo> btnList, int btnId) {
        // Linear scan that returns the first entry with a matching ID; a null or empty list
        // returns null without scanning.
        if (btnList != null && !btnList.isEmpty()) {
            Iterator<BaseButtonInfo> iterator = btnList.iterator();
            while (iterator.hasNext()) {
                BaseButtonInfo btnInfo = iterator.next();
                if (btnInfo.getID() == btnId) {
                    return btnInfo;
                }
            }
        }
        return null;
    }

    /**
     * 更新容器中第一个动态按钮栏里对应按钮的状态
     *
     * @param group
     * @param btnInfo
     */
    public static void updateStaticButtonState(ViewGroup group, BaseButtonInfo btnInfo) {
        // Only the group's first child is checked; any other child type, an empty group or a null
        // argument makes this do nothing. The two booleans are boxed, so neither is null and both
        // are always applied. The ID must exist in the bar's lists, because updateDynamicButton
        // throws NullPointerException otherwise.
        if (group != null && btnInfo != null && group.getChildCount() > 0) {
            View child = group.getChildAt(0);
            if (child instanceof DynamicButtonBarWidget) {
                ((DynamicButtonBarWidget) child).updateDynamicButton(btnInfo.getID(),
                        btnInfo.getCaption(), btnInfo.isEnable(), btnInfo.isVisible());
            }
        }
    }

    /**
     * 按指定小数位数四舍五入，并去掉小数部分末尾的0
     *
     * @param scale
     * @param value
     * @return
     */
    public static String getTextFormat(int scale, double value) {
        // new BigDecimal(double) keeps the exact binary value, so a stored 2.675 rounds to 2.67 at
        // scale 2, not 2.68. ROUND_HALF_UP rounds ties away from zero, so -2.5 at scale 0 gives
        // -3. NaN or an infinity throws NumberFormatException.
        String result = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
        // Zeros are stripped only when a point is present, so "120" at scale 0 stays whole. 1.5 at
        // scale 2 gives "1.50" and then "1.5"; 2.0 gives "2.00", then "2.", and finally "2".
        if (result.contains(".")) {
            while (result.endsWith("0")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        // This final check can only match when a point was present, so the result equals
        // getDigitFormat(int, double) for every input.
        return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * 生成指定小数位数的格式字符串，如 "##0.00"
     *
     * @param digits
     * @return
     */
    public static String getDigitFormatStr(int digits) {
        // Zero or negative digits give "##0", and 3 gives "##0.000", the same as TEXT_FORMAT1.
        // append(0) adds the character 0 through the int overload.
        StringBuffer buffer = new StringBuffer();
        buffer.append("##0");
        if (digits > 0) {
            buffer.append(".");
            for (int i = 0; i < digits; i++) {
                buffer.append(0);
            }
        }
        return buffer.toString();
    }

    /**
     * 按指定小数位数四舍五入，并去掉小数部分末尾的0
     *
     * @param scale
     * @param value
     * @return
     */
    public static String getDigitFormat(int scale, double value) {
        // Same rounding and trimming as getTextFormat(int, double). A negative scale makes
        // toString use exponent form, for example 125 at scale -1 gives "1.3E+2", which the
        // trimming leaves as it is.
        String result = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
        if (result.contains(".")) {
            while (result.endsWith("0")) {
                result = result.substring(0, result.length() - 1);
            }
            if (result.endsWith(".")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * 按指定小数位数向上取整
     *
     * @param scale
     * @param value
     * @return
     */
    public static double getDigitFormatDouble(int scale, double value) {
        // Rounds the shortest decimal form of the value toward positive infinity. For example,
        // 1.231 at scale 2 gives 1.24 and -1.239 gives -1.23. 0.1 at scale 1 stays 0.1.
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_CEILING).doubleValue();
    }

    public static String getDigitFormat(int scale, String value) {
        // The string goes through NumberUtils.parseDouble, with 0 as its second argument, before
        // the double overload rounds and trims it.
        return getDigitFormat(scale, NumberUtils.parseDouble(value, 0));
    }

    public static String getTextFormat(int scale, String value) {
        return getTextFormat(scale, NumberUtils.parseDouble(value, 0));
    }

    /**
     * 获取数字字符串的小数位数
     *
     * @param value
     * @return
     */
    public static int getDigitPrecision(String value) {
        // Counts every character after the first point: "1.250" gives 3, "1." gives 0, "12" and
        // null give 0, and "1.5e3" gives 3 because the exponent characters are counted too.
        int precision = 0;
        if (value != null) {
            int dotIndex = value.indexOf(".");
            if (dotIndex != -1) {
                precision = value.substring(dotIndex + 1).length();
            }
        }
        return precision;
    }


    /**
     * Holds the caption, flags, ID and type of one button. Fields a constructor does not set keep
     * Java defaults, so the three-argument form leaves bLocked false, buttonType 0 and the ID 0.
     */
    public static class Button_Info {
        private String strCaption; // 按钮的标题
        private boolean bLocked;   // 锁定状态
        private boolean bVisible; // 按钮是否显示
        private boolean bEnable; //　按钮是否可用
        private int btnId;
        private int buttonType;

        /**
         * 普通的public 按钮，bLocked　参数默认为false
         *
         * @param caption
         * @param enable
         * @param visible
         */
        public Button_Info(String caption, boolean enable, boolean visible) {
            setCaption(caption);
            setVisible(visible);
            setEnable(enable);
        }

        /**
         * 普通的public 按钮，bLocked　参数默认为false
         *
         * @param caption
         * @param enable
         * @param visible
         * @param buttonType
         */
        public Button_Info(String caption, boolean enable, boolean visible, int buttonType) {
            this(caption, enable, visible);
            setButtonType(buttonType);
        }

        /**
         * 自定义的Button　，　目前应用在锁定按钮
         *
         * @param caption
         * @param enable
         * @param visible
         * @param bLocked 是否锁定
         */
        public Button_Info(String caption, boolean enable, boolean visible, boolean bLocked) {
            // Sets the same three values as the three-argument constructor plus the lock flag;
            // buttonType stays 0.
            this.setCaption(caption);
            this.setVisible(visible);
            this.setEnable(enable);
            this.setLocked(bLocked);
        }

        public int getButtonType() {
            return buttonType;
        }

        public void setButtonType(int buttonType) {
            this.buttonType = buttonType;
        }

        public void setCaption(String caption) {
            strCaption = DiagUtils.newString(caption);
        }

        public String getCaption() {
            return strCaption;
        }

        /**
         * The parameter is a boxed Boolean, so passing null throws NullPointerException when it is
         * unboxed.
         */
        public void setEnable(Boolean enable) {
            this.bEnable = enable;
        }

        public boolean isEnable() {
            return bEnable;
        }

        public void setVisible(boolean visible) {
            this.bVisible = visible;
        }

        public boolean isVisible() {
            return bVisible;
        }

        public boolean isLocked() {
            return bLocked;
        }

        public void setLocked(boolean bLocked) {
            this.bLocked = bLocked;
        }

        public int getID() {
            return btnId;
        }

        public void setID(int btnId) {
            this.btnId = btnId;
        }

        @Override
        public String toString() {
            return "Button_Info {" +
                    "strCaption = " + strCaption +
                    ", bLocked = " + bLocked +
                    ", bVisible = " + bVisible +
                    ", bEnable = " + bEnable +
                    "}";
        }
    }

    /**
     * The name holders build on one another, each level adding one string field, and every setter
     * stores a newString copy.
     */
    public static class Name_Item_Info {
        private String strName;

        public Name_Item_Info() {
        }

        public Name_Item_Info(String name) {
            this.setName(DiagUtils.newString(name));
        }

        public void setName(String name) {
            this.strName = DiagUtils.newString(name);
        }

        public String getName() {
            return this.strName;
        }
    }

    public static class Name_Value_Item_Info extends Name_Item_Info {
        private String strValue;

        public Name_Value_Item_Info() {
        }

        public Name_Value_Item_Info(String name, String value) {
            super(name);
            this.setValue(DiagUtils.newString(value));
        }


        public String getValue() {
            return this.strValue;
        }

        public void setValue(String value) {
            this.strValue = DiagUtils.newString(value);

        }
    }

    /**
     * 数据流部用，显示数据流名字，值，单位
     */
    public static class Name_Value_Unit_Item_Info extends Name_Value_Item_Info {
        private String strUnit;

        public Name_Value_Unit_Item_Info() {
        }

        public Name_Value_Unit_Item_Info(String name, String value, String unit) {
            super(name, value);
            this.setUnit(DiagUtils.newString(unit));
        }

        public String getUnit() {
            return this.strUnit;
        }

        public void setUnit(String unit) {
            strUnit = DiagUtils.newString(unit);
        }
    }

    /**
     * 数据流部用，显示数据流名字，值，单位，参考值
     */
    public static class Name_Value_Unit_Ref_Item_Info extends Name_Value_Unit_Item_Info {
        private String strRef;

        /**
         * This is the only constructor; unlike its parents, this class has no no-argument form.
         */
        public Name_Value_Unit_Ref_Item_Info(String name, String value, String unit, String ref) {
            super(name, value, unit);
            this.setRef(ref);
        }

        public String getRef() {
            return this.strRef;
        }

        public void setRef(String ref) {
            this.strRef = DiagUtils.newString(ref);

        }
    }

    /**
     * The codes evaluate to 0 through 13, each used once: KM_H2MPH 0, C2F 1, G_S2LB_S 2,
     * G_S2LB_MIN 3, PA_S2INH2O_S 4, KPA2PSI 5, KPA2INHG 6, KM2MILE 7, KG2LBS 8, LITER2GALLON 9,
     * PA_2INH2O 10, G2LBS 11, G_L2LB_GALLON 12, MPA2PSI 13. They are case labels in both
     * conversion switches, so a new code must not repeat a value or those switches stop compiling.
     */
    public static class UNIT_TYPE {
        /**
         * 公制与英制单位转换的类型
         */
        public static final int KM_H2MPH = 0x0000;                               //时速显示单位
        public static final int KM2MILE = KM_H2MPH + 7;                          //里程表显示单位
        public static final int C2F = KM_H2MPH + 1;
        public static final int G_S2LB_S = KM_H2MPH + 2;
        public static final int G_S2LB_MIN = KM_H2MPH + 3;
        public static final int G_L2LB_GALLON = KM_H2MPH + 12;
        public static final int KPA2PSI = KM_H2MPH + 5;
        public static final int MPA2PSI = KPA2PSI + 8;
        public static final int KPA2INHG = KM_H2MPH + 6;
        public static final int G2LBS = 11;
        public static final int KG2LBS = 8;
        public static final int LITER2GALLON = KM_H2MPH + 9;
        public static final int PA_S2INH2O_S = KM_H2MPH + 4;
        public static final int PA_2INH2O = PA_S2INH2O_S + 6;


    }
}
