/*
 * Formats price strings for display by prefixing a currency symbol and fixing the number of
 * decimal places, turning unparseable input into zero.
 */
package com.zalrivo.mobvdt200.utils;

import java.util.Locale;

/**
 * 价格显示工具：根据货币代码决定前缀符号。
 * CNY → ￥，其他 → ＄。
 */
public class PriceFormatter {

    /** 根据货币代码返回价格前缀符号，代码为 null 时返回空串 */
    public static String currencySymbol(String code) {
        if (code == null) return "";
        return "CNY".equalsIgnoreCase(code) ? "\uffe5" : "\uff04";
    }

    public static boolean isCny(String code) {
        return code != null && "CNY".equalsIgnoreCase(code);
    }

    public static int parseIntOrZero(String s) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so null also yields 0 here.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float parseFloatOrZero(String s) {
        // Float.parseFloat(null) throws NullPointerException instead, hence this explicit check.
        if (s == null) return 0f;
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * 格式化显示：[符号][数值 2位小数]
     * 例：formatPrice("USC", "100.5") → "＄100.50"
     *     formatPrice("CNY", "570.5") → "￥570.50"
     */
    public static String formatPrice(String currencyCode, String priceStr) {
        return formatPriceWithDigits(currencyCode, priceStr, 2);
    }

    public static String formatPriceWithDigits(String currencyCode, String priceStr, int digits) {
        // digits is spliced into the pattern, so 3 gives "%s%.3f". The default Locale decides the
        // decimal separator, and a null code gives no symbol, so formatPriceWithDigits(null,
        // "7.5", 2) returns "7.50" in an English locale.
        return String.format(Locale.getDefault(), "%s%." + digits + "f",
                currencySymbol(currencyCode), parseFloatOrZero(priceStr));
    }
}
