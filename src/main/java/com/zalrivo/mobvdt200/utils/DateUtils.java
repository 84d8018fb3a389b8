/*
 * Date helpers built on SimpleDateFormat. One formats the current local time as a 14-digit stamp,
 * and the other compares two yyyy-MM-dd strings at day precision. A new formatter is made per
 * call, so no formatter is shared between threads.
 */
package com.zalrivo.mobvdt200.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private final static String TAG = DateUtils.class.getSimpleName();

    /**
     * @return 当前时间，格式 yyyyMMddHHmmss
     */
    public static String currentTimestamp() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date());
    }

    /**
     * date <= compareDate
     */
    public static boolean isDateNotAfter(String date, String compareDate) {
        // A null or empty date returns true. A present date with an empty compareDate returns
        // false, as does any unparsable string. Parsing reads only the leading yyyy-MM-dd part, so
        // trailing text is ignored and equal days give true.
        if (!TextUtils.isEmpty(date)) {
            if (TextUtils.isEmpty(compareDate))
                return false;

            @SuppressLint({"SimpleDateFormat", "SimpleDateFormat"})
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d1 = format.parse(date);
                Date d2 = format.parse(compareDate);
                if (d1.after(d2)) {
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
