/*
 * Lenient string-to-number parsers that return a default or 0 instead of throwing on empty or
 * malformed decimal input.
 */
package com.zalrivo.common.util;

import android.text.TextUtils;

public class NumberUtils {


    // 如果string转换为int失败就用默认的int值
    public static int parseInt(String value, int defaultValue) {

        if (!TextUtils.isEmpty(value)) {
            try {
                // 有可能value是1.0然后要转为int数据
                Double result = Double.valueOf(value.trim());
                return result.intValue();
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public static long parseLong(String value, long defaultValue) {

        if (!TextUtils.isEmpty(value)) {
            try {
                // 有可能value是1.0然后要转为long数据
                Double result = Double.valueOf(value.trim());
                return result.longValue();
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    // 如果string转换为double失败就用默认的double值
    public static double parseDouble(String value, double defaultValue) {

        if (!TextUtils.isEmpty(value)) {
            try {
                return Double.valueOf(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public static boolean isNumeric(String str) {
        boolean bFlag = false;
        try {
            // Any exception, including from null, makes this false. NaN, Infinity and 1e5 count as
            // numeric.
            Double.parseDouble(str);
            bFlag = true;
        } catch (Exception e) {
        }
        return bFlag;
    }

    public static double parseNumber(String value) {
        if (value == null)
            return 0;
        value = value.trim();

        if (value.isEmpty())
            return 0;

        // Only one trailing suffix is stripped, so 10L gives 10, but 10UL keeps the U and ends as
        // 0.
        if (value.endsWith("L") || value.endsWith("l") || value.endsWith("U") || value.endsWith("u")) {
            value = value.substring(0, value.length() - 1);
        }

        if (value.startsWith("0x") || value.startsWith("0X")) {
            // Hex is parsed as a long, so 0x1F gives 31. Bad hex digits throw
            // NumberFormatException, unlike the decimal path.
            return Long.parseLong(value.substring(2), 16);
        }
        if (value.equals("--")) {
            return 0;
        }

        return parseDouble(value, 0);
    }
}
