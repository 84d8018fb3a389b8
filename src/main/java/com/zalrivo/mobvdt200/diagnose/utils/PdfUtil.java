package com.zalrivo.mobvdt200.diagnose.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.activity.EntryActivity;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.bean.VehicleHistoryRecord;
import com.zalrivo.mobvdt200.database.VehicleHistoryDao;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.jnilibs.diagnose.DiagnoseForJni;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PdfUtil {
    public static DiagSwInfo curCarInfo;
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final int ACTION_TYPE_SAVE = 16;
    public static final int ACTION_TYPE_PREVIEW = 17;
    public static final int ACTION_TYPE_PRINT = 18;
    public static final int ACTION_TYPE_PRINT_VEHICLE_REPORT = 19;
    public static final int ACTION_TYPE_PREVIEW_DATALOGGING = 20;
    public static final int ACTION_TYPE_SEND_EMAIL_VEHICLE_REPORT = 21;
    public static final int ACTION_TYPE_JUST_CREATE_PDF = 22;

    public static final String EXTRA_CRATE_PDF_TYPE = "createPdfType";
    public static final int CREATE_PDF_TYPE_PIC = 16;
    public static final int CREATE_PDF_TYPE_DATA = 17;
    public static final int CREATE_PDF_TYPE_BMWREPORT = 19;
    public static final int CREATE_PDF_TYPE_TPMS = 20;

    public static final int PDF_COLUMN_ALIGN_LEFT = 0;
    public static final int PDF_COLUMN_ALIGN_CENTER = 1;
    public static final int PDF_COLUMN_ALIGN_RIGHT = 2;


    public static void toCreatePdfActivity(String title, ArrayList<String> column_name, float[] column_width,
                                           ArrayList<String> column_values, boolean save, Activity activity) {
        // Passes null alignment so the receiving screen uses its default column alignment.
        toCreatePdfActivity(title, column_name, column_width, column_values, null, save, activity);
    }


    public static void setCurCarInfo(DiagSwInfo carInfo) {
        curCarInfo = carInfo;
    }
    /**
     * 跳转到PDF制作Activity
     *
     * @param title     PDF标题
     * @param colName   列标题
     * @param colWidth  列宽
     * @param colData   数据
     * @param columnAlignment 列对齐方式
     * @param save      true: 保存   false: 打印
     * @param activity  用于启动PDF制作Activity
     */
    public static void toCreatePdfActivity(String title, ArrayList<String> colName, float[] colWidth,
                                           ArrayList<String> colData, int[] columnAlignment, boolean save, Activity activity) {
        // Replaces any car info set through setCurCarInfo with the launcher's current info, so
        // every PDF describes the active diagnosis.
        curCarInfo = DiagnoseLauncher.getInstance().getDiagSwInfo();
        try {
            Intent intent = new Intent();
            intent.setClass(activity, EntryActivity.class);
            intent.putExtra("Language", com.zalrivo.common.LanguageManager.getCurrentLanguage());

            intent.putExtra("width", colWidth);
            intent.putExtra("align", columnAlignment);
            intent.putStringArrayListExtra("colDatas", colData);
            intent.putStringArrayListExtra("colNames", colName);
            intent.putExtra("pdfTitle", title);

            intent.putExtra("vinCode", DiagnoseForJni.JniGetVinCode());
            intent.putExtra("menuPath", DiagnoseForJni.JniGetDiagnosePath());
            if(curCarInfo != null) {
                intent.putExtra("carName",  curCarInfo.getCarNameWithCurrentLg());
                intent.putExtra("diagnoseTime", curCarInfo.getDate());
            }
            if(curCarInfo != null && !TextUtils.isEmpty(curCarInfo.getSelfPath())) {
                List<VehicleHistoryRecord> list = VehicleHistoryDao.getInstance().queryByPath(curCarInfo.getSelfPath());
                if(list != null && list.size() >= 1) {
                    intent.putExtra("model", list.get(0).getModel());
                    intent.putExtra("year", list.get(0).getYear());
                    // If a history record exists for this car path, the first record's date
                    // replaces the diagnoseTime put above.
                    intent.putExtra("diagnoseTime", list.get(0).getDateTime());
                }
            }
            // The save flag selects the action: true saves the PDF, false prints it.
            intent.putExtra(EXTRA_ACTION_TYPE, save ? ACTION_TYPE_SAVE : ACTION_TYPE_PRINT);
            intent.putExtra(EXTRA_CRATE_PDF_TYPE, CREATE_PDF_TYPE_DATA);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Rounds to the given number of decimal places using only the first dropped digit, half up.
     * Example: 2.675f with places = 2 keeps "2.67", sees '5', and returns 2.68. 3.14159f with
     * places = 2 keeps "3.14", sees '1', and returns 3.14.
     */
    public static float formatFloat(float f, int places) {
        int carry = 0;
        int fractionDigits = 0;
        int inIntegerPart = 1;
        // Digits before the '.' are never counted, because inIntegerPart stays 1 until the point
        // is seen.
        // NaN and infinity have no plain decimal form and keep their float text.
        char[] chars = (Float.isNaN(f) || Float.isInfinite(f) ? Float.toString(f)
                : new BigDecimal(Float.toString(f)).toPlainString()).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char ch : chars) {
            if (ch == '.') {
                sb.append(ch);
                fractionDigits = 0;
                inIntegerPart = 0;
            } else {
                if (inIntegerPart == 0) {
                    fractionDigits++;
                    // fractionDigits counts the digits after the point. The first digit beyond
                    // places decides the carry, and the remaining digits are not read.
                    if (fractionDigits > places) {
                        if (ch >= '5') {
                            carry = 1;
                        } else {
                            carry = 0;
                        }
                        break;
                    }
                }
                sb.append(ch);
            }
        }
        double d = NumberUtils.parseDouble(sb.toString(), 0.0);
        if (carry == 1) {
            // The carry adds one unit in the last kept place, away from zero, e.g. 0.01 when
            // places = 2.
            d += (f < 0 ? -1.0 : 1.0) / Math.pow(10, places);
        }
        return Double.valueOf(d).floatValue();
    }
}
