/*
 * Static helpers for the data-stream screens. They convert between metric and English units in
 * both directions, parse numeric text, and format rounded numbers. They also scale dip and sp
 * values with display densities cached from the first Context, guard work with one process-wide
 * lock, and build storage paths under ScanDataChecker.dataDir. Small holder classes keep button
 * state and name/value/unit/ref rows, copying every string through newString.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Util {
    public static final int MSG_INIT = 0;
    public static final int MSG_UNINIT = 1;
    public static final int MSG_ADD_ITEM = 2;
    public static final int MSG_MODIFY_ITEM = 3;
    public static final int MSG_DELETE_ITEM = 4;
    public static final int MSG_DELETE_ALL_ITEM = 5;
    public static final int MSG_ADD_BUTTON = 6;
    public static final int MSG_MODIFY_BUTTON_CAPTION = 7;
    public static final int MSG_MODIFY_BUTTON_ENABLE = 8;
    public static final int MSG_MODIFY_BUTTON_VISIVLE = 9;
    public static final int MSG_CLEAR_BUTTON = 10;
    public static final int MSG_MODIFY_TITLE = 11;
    public static final int MSG_ENABLE_ESC = 12;
    public static final int MSG_SHOW = 13;
    public static final int MSG_MODIFY_BUTTON = 14;
    public static final int MSG_SHOW_DISCLAIMER = 15;

    public static final int TEXT = 0;
    public static final int GRAPH = 1;
    public static final int DIAL = 2;
    public static final int SCALE = 75;
    public static final int PAGES = 2;
    public static final int CENTERX = 18;
    public static final int CENTERY = 104;
    public static final int DEGREE = 259;
    public static final int DATA_ANALOG_DEGREE = 155;
    public static final int DATA_ANALOG_X = 20;
    public static final int DATA_ANALOG_Y = 127;
    public static final int DIG_ANG = 129;
    public static final int DATA_UPLOAD = 109;
    public static final int DATA_CACHE = 30;

    public static final int DEL = 105;

    public static final long MILLSEC = 1000L;
    public static final long MILLSEC2 = MILLSEC * 2;

    public static final int MILLSECOND = 300;
    public static final int EIGHT = 8;
    public static final int SEVEN = 7;
    public static final int TEN = 10;

    public static final int UPDATEITEMVIEW = 31;
    public static final int FULLSCREEN_GRAPH_HEIGHT = 520;
    public static final int GRAPH_HEIGHT = 270;
    public static final int GRAPH_WIDTH = 840;

    public static final int ITEMSTATE_TEXT = 101;
    public static final int ITEMSTATE_GRAPH = 102;
    public static final int ITEMSTATE_MERGE_GRAPH = 103;
    public static final int ITEMSTATE_DIGITAL_GAUGE = 104;
    public static final int ITEMSTATE_ANALOG_METER = 105;
    public static final int ITEMSTATE_DIAL_GAUGE = 106;
    public static final int ITEMSTATE_BAR_GAUGE = 107;

    public static final int DEFINE_GRAPH_SCOPE_MAX_VALUE = 10;
    public static final int DEFINE_GRAPH_SCOPE_MIN_VALUE = 80;
    public static final int DEFINE_GRAPH_Y_MAX_LEVEL = 4;
    /**
     * Not final, so every user of this class shares and can change one value.
     */
    public static int GRAPH_ZOOM_LEVEL_X = 1;


    /**
     * Each code names a pair of units. UnitEn2Me converts from the second (English) unit to the
     * first (metric), and UnitMe2En converts back.
     */
    public static class UNIT_TYPE {
        public static final int KM_H2MPH = 0;
        public static final int C2F = 1;
        public static final int G_S2LB_S = 2;
        public static final int G_S2LB_MIN = 3;
        public static final int PA_S2INH2O_S = 4;
        public static final int KPA2PSI = 5;
        public static final int KPA2INHG = 6;
        public static final int KM2MILE = 7;
        public static final int KG2LBS = 8;
        public static final int LITER2GALLON = 9;
        public static final int PA_2INH2O = 10;
        public static final int G2LBS = 11;
        public static final int G_L2LB_GALLON = 12;
        public static final int MPA2PSI = 13;
    }


    /**
     * Speed, distance, temperature, kPa-from-psi and kPa-from-inHg results are cast to int and so
     * truncated toward zero; the other cases keep fractions. 100 mph gives 160 (160.93), 212 °F
     * gives 100, and 33 °F gives 0. An unknown type returns the value unchanged.
     */
    public static double UnitEn2Me(int nType, double value) {
        double resValue = value;
        switch (nType) {
            case UNIT_TYPE.KM_H2MPH:
            case UNIT_TYPE.KM2MILE:
                resValue = (int) (value / 0.6214);
                break;
            case UNIT_TYPE.C2F:
                resValue = (int) ((resValue - 32) * 5 / 9.0);
                break;
            case UNIT_TYPE.G_S2LB_S:
                resValue *= 453.59237;
                break;
            case UNIT_TYPE.G_S2LB_MIN:
                resValue *= 453.59237;
                resValue = resValue / 60.0;
                break;
            case UNIT_TYPE.PA_S2INH2O_S:
            case UNIT_TYPE.PA_2INH2O:
                resValue *= 249.08890999999997;
                break;
            case UNIT_TYPE.KPA2PSI:
                resValue = (int) (resValue * 6.89475);
                break;
            case UNIT_TYPE.MPA2PSI:
                resValue = resValue * 6.89475 / 1000;
                break;
            case UNIT_TYPE.KPA2INHG:
                // The cast applies after the multiplication, so the input's fraction is kept.
                // 29.9 inHg gives 101 (101.253 truncated).
                resValue = (int) (resValue * 3.38639);
                break;
            case UNIT_TYPE.KG2LBS:
                resValue *= 0.45359;
                break;
            case UNIT_TYPE.LITER2GALLON:
                resValue *= 3.785;
                break;
            case UNIT_TYPE.G2LBS:
                resValue *= 453.59237;
                break;
            case UNIT_TYPE.G_L2LB_GALLON:
                resValue *= 453.59;
                resValue = resValue / 3.785;
                break;
            default:
                break;
        }
        return resValue;
    }

    /**
     * Only speed, distance and temperature are truncated here. 100 km/h gives 62 and 37 °C gives
     * 98 (98.6). Because of truncation a round trip can drift: 100 mph becomes 160 km/h, which
     * comes back as 99 mph.
     */
    public static double UnitMe2En(int nType, double value) {
        double resValue = value;
        switch (nType) {
            case UNIT_TYPE.KM_H2MPH:
            case UNIT_TYPE.KM2MILE:
                resValue = (int) (resValue * 0.6214);
                break;
            case UNIT_TYPE.C2F:
                resValue = (int) (resValue * 1.8 + 32);
                break;
            case UNIT_TYPE.G_S2LB_S:
                resValue *= 0.0022046;
                break;
            case UNIT_TYPE.G_S2LB_MIN:
                resValue *= 0.0022046;
                resValue = resValue * 60.0;
                break;
            case UNIT_TYPE.PA_S2INH2O_S:
            case UNIT_TYPE.PA_2INH2O:
                resValue /= 249.08890999999997;
                break;
            case UNIT_TYPE.KPA2PSI:
                resValue *= 0.14503;
                break;
            case UNIT_TYPE.MPA2PSI:
                resValue = resValue * 0.14503 * 1000;
                break;
            case UNIT_TYPE.KPA2INHG:
                resValue /= 3.38639;
                break;
            case UNIT_TYPE.KG2LBS:
                resValue *= 2.20462;
                break;
            case UNIT_TYPE.LITER2GALLON:
                resValue *= 0.26417;
                break;
            case UNIT_TYPE.G2LBS:
                resValue /= 453.59237;
                break;
            case UNIT_TYPE.G_L2LB_GALLON:
                resValue = resValue * 3.785 / 453.59;
                break;
            default:
                break;
        }
        return resValue;
    }


    /**
     * new BigDecimal(double) keeps the exact binary value, so a decimal halfway case can round
     * down: 2.675 is stored just below that value and gives 2.67 at scale 2. NaN or infinity
     * throws in the constructor and is caught, giving 0.
     */
    public static double getScaleDouble(int scale, double value) {
        double resValue = 0;
        try {
            BigDecimal decimal = new BigDecimal(value);
            resValue = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resValue;
    }

    /**
     * A null string throws on trim(). Empty strings, "--" and unparsable decimals give 0. Exactly
     * one trailing L/l/U/u is removed, so "12UL" gives 0. Hex text that is not a valid long, such
     * as "0xZZ", throws NumberFormatException.
     */
    public static double parseStringToNum(String strValue) {
        double value = 0;
        strValue = strValue.trim();
        if (!strValue.isEmpty()) {
            if (strValue.endsWith("L")
                    || strValue.endsWith("l")
                    || strValue.endsWith("U")
                    || strValue.endsWith("u")) {
                strValue = strValue.substring(0, strValue.length() - 1);
            }
            if (strValue.startsWith("0x") || strValue.startsWith("0X")) {
                // The suffix is stripped first, so "0xFFu" gives 255. "0x" alone throws because
                // the remaining text is empty.
                value = Long.parseLong(strValue.substring(2), 16);
            } else if (!strValue.equals("--")) {
                try {
                    value = Double.parseDouble(strValue);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }
        }
        return value;
    }

    /**
     * Uses Java's shortest double text, so 1 gives "1.0" and 1e7 gives "1.0E7".
     */
    public static String double2String(double value) {
        return String.valueOf(value);
    }

    /**
     * Returns a distinct String object equal to the input, so holders never share the caller's
     * instance.
     */
    public static String newString(String value) {
        return value == null ? null : new String(value);
    }

    /**
     * Swaps the lowest and third bytes, keeps the middle byte, and replaces the top byte with
     * 0xFE. For example 0x00112233 becomes 0xFE332211. Any top byte of the input is discarded.
     */
    public static int CPlusPlusColorConvert(int color) {
        color = 0xFE000000 | (color & 0x000000FF) << 16 | (color & 0xFF00) | (color & 0x00FF0000) >> 16;
        return color;
    }

    /**
     * A precision of 3 gives "##0.000" (same as TEXT_FORMAT1), and 0 or a negative precision gives
     * "##0".
     */
    public static String getDigitFormatStr(int nPrecision) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("##0");
        if (nPrecision > 0) {
            strBuffer.append(".");
            for (int i = 0; i < nPrecision; ++i) {
                strBuffer.append(0);
            }
        }
        return strBuffer.toString();
    }

    public static final String TEXT_FORMAT = "##0.00";
    public static final String TEXT_FORMAT1 = "##0.000";
    public static final int TEXT_FORMAT_PRE = 2;
    public static final int TEXT_FORMAT_PRE1 = 3;

    /**
     * Rounds half-up at the given scale, then strips trailing zeros and a trailing point. (2, 1.5)
     * gives "1.5", (2, 2.999) gives "3", and (0, 100.4) gives "100", whose zeros stay because no
     * point is present. The exact binary value is rounded, so (2, 1.005) gives "1".
     */
    public static String getTextFormat(int nPrecision, double value) {
        BigDecimal b = new BigDecimal(value);
        String strModelFormat = b.setScale(nPrecision, BigDecimal.ROUND_HALF_UP)
                .toString();
        if (strModelFormat.contains(".")) {
            while (strModelFormat.endsWith("0")) {
                strModelFormat = strModelFormat.substring(0, strModelFormat
                        .length() - 1);
            }
        }
        if (strModelFormat.endsWith(".")) {
            strModelFormat = strModelFormat.substring(0, strModelFormat.length() - 1);
        }
        return strModelFormat;
    }

    /**
     * Produces the same string as getTextFormat for every input; only the order of the checks
     * differs.
     */
    public static String getDigitFormat(int nPrecision, double value) {
        BigDecimal b = new BigDecimal(value);
        String strValue = b.setScale(nPrecision, BigDecimal.ROUND_HALF_UP).toString();
        if (strValue.contains(".")) {
            while (strValue.endsWith("0")) {
                strValue = strValue.substring(0, strValue.length() - 1);
            }
            if (strValue.endsWith(".")) {
                strValue = strValue.substring(0, strValue.length() - 1);
            }
        }
        return strValue;
    }

    /**
     * ROUND_CEILING rounds toward positive infinity on the shortest decimal form of the value, so
     * (1, 1.3) gives 1.3 and (1, 1.31) gives 1.4.
     */
    public static double getDigitFormatDouble(int nPrecision, double value) {
        // Negative values move toward zero under ROUND_CEILING, so (1, -1.31) gives -1.3.
        BigDecimal b = BigDecimal.valueOf(value);
        return b.setScale(nPrecision, BigDecimal.ROUND_CEILING).doubleValue();
    }

    /**
     * Text goes through parseStringToNum, so "--" and unparsable text format as "0" and null
     * throws. The same holds for the getTextFormat overload below.
     */
    public static String getDigitFormat(int nPrecision, String value) {
        return getDigitFormat(nPrecision, parseStringToNum(value));
    }

    public static String getTextFormat(int nPrecision, String value) {
        return getTextFormat(nPrecision, parseStringToNum(value));
    }

    /**
     * -1 means the density has not been read yet; a stored 0 also forces a re-read. The value is
     * cached for the whole process after the first successful read.
     */
    private static float density = -1;
    private static float scaledDensity = -1;

    /**
     * With density 1.5, 3 gives Math.round(4.5) = 5. With no density yet and a null context, the
     * value comes back unscaled and nothing is cached. dipFloat and dipDouble have no such check
     * and need a non-null Context on their first call.
     */
    public static int dipInt(Context context, int value) {
        if (density == -1 || density == 0) {
            if (context == null) {
                return value;
            }
            density = context.getResources().getDisplayMetrics().density;
        }
        return Math.round(value * density);
    }

    public static float dipFloat(Context context, float value) {
        if (density == -1 || density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return value * density;
    }

    public static double dipDouble(Context context, double value) {
        if (density == -1 || density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return value * density;
    }

    /**
     * Returns a new array of the same length and leaves the input untouched; a null array throws.
     */
    public static int[] dipArray(Context context, int[] values) {
        int nSize = values.length;
        int[] scaledValues = new int[nSize];
        for (int i = 0; i < nSize; ++i) {
            scaledValues[i] = Util.dipInt(context, values[i]);
        }
        return scaledValues;
    }

    /**
     * Divides by the cached scaledDensity, so 36 px at 2.0 gives 18.
     */
    public static float pxToSpFont(Context context, float pxValue) {
        if (scaledDensity == -1 || scaledDensity == 0) {
            scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }
        return (pxValue / scaledDensity);
    }

    public static float spToPxFont(Context context, float spValue) {
        if (scaledDensity == -1 || scaledDensity == 0) {
            scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }
        return (spValue * scaledDensity);
    }

    public static float getDimensFloat(Context context, int nID) {
        return context.getResources().getDimension(nID);
    }

    /**
     * The dimension is truncated, so 10.7 px gives 10.
     */
    public static int getDimensInt(Context context, int nID) {
        return (int) (context.getResources().getDimension(nID));
    }

    /**
     * True only for the MEDIA_MOUNTED state; storage mounted read-only reports a different state
     * and gives false.
     */
    public static boolean isSDCardAvalidate() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * One ReentrantLock for the whole process, shared by lock, tryLock and unlock. A holding
     * thread may lock again but must unlock as many times, and unlock from a thread that does not
     * hold the lock throws IllegalMonitorStateException.
     */
    private static Lock s_lock = new ReentrantLock();

    public static void lock() {
        if (s_lock != null) {
            s_lock.lock();
        }
    }

    /**
     * Returns at once: false if another thread holds the lock.
     */
    public static boolean tryLock() {
        boolean result = false;
        if (s_lock != null) {
            result = s_lock.tryLock();
        }
        return result;
    }

    public static void unlock() {
        if (s_lock != null) {
            s_lock.unlock();
        }
    }

    public static boolean stringIsEmpty(String strValue) {

        return strValue == null || strValue.length() == 0;

    }

    /**
     * Counts the characters after the first point: "12.340" gives 3, "12" gives 0, null gives 0
     * and "1.2.3" gives 3.
     */
    public static int getDigitPrecision(String strPresion) {
        int nRes = 0;
        if (strPresion != null) {
            int nPos = strPresion.indexOf(".");
            if (nPos != -1) {
                nRes = strPresion.substring(nPos + 1).length();
            }
        }
        return nRes;
    }

    /**
     * No separator is inserted, so the result is dataDir followed directly by the folder name.
     * getExcelDirPath, unlike these three, ends without a slash.
     */
    public static String getDataRecordPath() {
        return ScanDataChecker.dataDir + "Record/";
    }

    public static String getDataFreezePath() {
        return ScanDataChecker.dataDir + "Freeze/";
    }

    public static String getPdfFilePath() {
        return ScanDataChecker.dataDir + "Pdf/";
    }

    /**
     * Each call returns a new instance, so callers never share one SimpleDateFormat, which is not
     * thread-safe.
     */
    public static SimpleDateFormat getSimpleDataFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * The time part uses hyphens instead of colons, unlike the pattern of getSimpleDataFormat.
     */
    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
        return format.format(new Date());
    }

    public static String getExcelDirPath() {
        return ScanDataChecker.dataDir + "Excel";
    }

    /**
     * Returns the ARGB color of the resource bitmap's center pixel and recycles the bitmap. A
     * resource that does not decode gives a null bitmap, and getPixel then throws.
     */
    public static int getRGB(Context context, int nResID) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                nResID);
        int nPixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap.recycle();
        return nPixel;
    }

    public static String[] titleStrings = {"NO.", "Name", "Value", "Units", "Range", "Min", "Avg", "Max", "help", "minV", "maxV", "base", "digi"};
    public static int[] colorImage1 = new int[0];
    public static int[] colorImage2 = new int[0];
    public static int[] colorImages1 = new int[0];
    public static int[] colorImages2 = new int[0];
    public static int[] colorImages = new int[0];
    public static int[] selectedColorImages = new int[0];
    public static final int C_100 = 100;
    public static final int C_500 = 500;

    public static final String HIPPO_SERVICE_IDENTIFIER = "DataStreamChart";
    public static final String SHOWC_CHART = "showChart";

    /**
     * The three-argument constructor leaves bLocked false.
     */
    public static class Button_Info {
        private String strCaption;
        private boolean bEnable;
        private boolean bVisible;
        private boolean bLocked;

        public Button_Info(String strCaption, boolean bEnable, boolean bVisible) {
            super();
            setCaption(strCaption);
            setVisible(bVisible);
            setEnable(bEnable);
        }

        public Button_Info(String strCaption, boolean bEnable, boolean bVisible, boolean bLocked) {
            super();
            setCaption(strCaption);
            setVisible(bVisible);
            setEnable(bEnable);
            setLocked(bLocked);
        }


        public void setCaption(String strCaption) {
            this.strCaption = Util.newString(strCaption);
        }

        public String getCaption() {
            return strCaption;
        }

        /**
         * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
         */
        public void setEnable(Boolean bEnable) {
            this.bEnable = bEnable;
        }

        public boolean isEnable() {
            return bEnable;
        }

        public void setVisible(boolean bVisible) {
            this.bVisible = bVisible;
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
    }

    /**
     * Every setter in this chain stores a copy made by newString, so a stored string equals the
     * caller's string but is never the same object.
     */
    public static class Name_Item_Info {
        private String strName;

        public Name_Item_Info(String strName) {
            super();
            setName(Util.newString(strName));
        }

        public void setName(String strName) {
            this.strName = Util.newString(strName);
        }

        public String getName() {
            return strName;
        }
    }

    public static class Name_Value_Item_Info extends Name_Item_Info {
        private String strValue;

        public Name_Value_Item_Info(String strName, String strValue) {
            super(strName);
            setValue(Util.newString(strValue));
        }

        public String getValue() {
            return strValue;
        }

        public void setValue(String strValue) {
            this.strValue = Util.newString(strValue);
        }
    }

    public static class Name_Value_Unit_Item_Info extends Name_Value_Item_Info {
        private String strUnit;

        public Name_Value_Unit_Item_Info(String strName, String strValue,
                                         String strUnit) {
            super(strName, strValue);
            setUnit(Util.newString(strUnit));
        }

        public String getUnit() {
            return strUnit;
        }

        public void setUnit(String strUnit) {
            this.strUnit = Util.newString(strUnit);
        }
    }

    public static class Name_Value_Unit_Ref_Item_Info extends
            Name_Value_Unit_Item_Info {
        private String strRef;

        public Name_Value_Unit_Ref_Item_Info(String strName, String strValue,
                                             String strUnit, String strRef) {
            super(strName, strValue, strUnit);
            setRef(strRef);
        }

        public String getRef() {
            return strRef;
        }

        public void setRef(String strRef) {
            this.strRef = Util.newString(strRef);
        }
    }
}
