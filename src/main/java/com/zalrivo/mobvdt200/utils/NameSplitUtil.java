package com.zalrivo.mobvdt200.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Pinyin helpers for Chinese vehicle and software names, used for searching and for grouping
 * names by initial letter. A split gives {full pinyin, initials}, e.g. "宝马" gives
 * {"baoma", "bm"}; characters that are not Chinese are kept as they are.
 * The pinyin comes from the platform's ICU transliterator (Android 10 and later); without it a
 * name is returned unchanged in both places.
 */
public class NameSplitUtil {

    private static final String HAN_TO_LATIN = "Han-Latin; Latin-ASCII";

    private static Object transliterator;

    /** True when the text is not null, not empty, not blank and not the text "null". */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0 && !"null".equalsIgnoreCase(text.trim());
    }

    /** True when the text holds at least one Chinese (CJK) character. */
    public static boolean isChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isChineseChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** True when a pinyin can be made for the text, that is when it holds Chinese characters. */
    public static boolean hasPinyin(String text) {
        return isChinese(text);
    }

    /** Same as {@link #hasPinyin(String)}. */
    public static boolean canSplit(String text) {
        return hasPinyin(text);
    }

    /** {full pinyin, initials}; null for null input. */
    public static String[] splitPinyin(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isChineseChar(c)) {
                String pinyin = toPinyin(String.valueOf(c)).replace(" ", "");
                full.append(pinyin);
                if (pinyin.length() > 0) {
                    initials.append(pinyin.charAt(0));
                }
            } else if (!Character.isWhitespace(c)) {
                full.append(c);
                initials.append(c);
            }
        }
        return new String[]{full.toString(), initials.toString()};
    }

    /** Same as {@link #splitPinyin(String)}. */
    public static String[] splitName(String name) {
        return splitPinyin(name);
    }

    /** Same as {@link #splitPinyin(String)}. */
    public static String[] split(String name) {
        return splitPinyin(name);
    }

    private static boolean isChineseChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    private static synchronized String toPinyin(String text) {
        if (Build.VERSION.SDK_INT < 29) {
            return text;
        }
        try {
            if (transliterator == null) {
                transliterator = android.icu.text.Transliterator.getInstance(HAN_TO_LATIN);
            }
            return ((android.icu.text.Transliterator) transliterator).transliterate(text)
                    .toLowerCase(Locale.US);
        } catch (RuntimeException e) {
            return text;
        }
    }
}
