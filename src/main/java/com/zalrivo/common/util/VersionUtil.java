package com.zalrivo.common.util;

import android.text.TextUtils;

/**
 * Compares dotted version strings such as "V10.02.001" and "10.2.1".
 * A leading "V"/"v" is ignored; the parts are compared as numbers where both are numeric,
 * otherwise as text; a missing part counts as 0 ("1.2" equals "1.2.0").
 * The result is negative, zero or positive as the first version is lower, equal or higher.
 * An empty or null version is lower than any other.
 */
public class VersionUtil {

    public static int compare(String v1, String v2) {
        return compareVersions(v1, v2);
    }

    public static int compareVersion(String v1, String v2) {
        return compareVersions(v1, v2);
    }

    public static int compareVersions(String v1, String v2) {
        boolean empty1 = TextUtils.isEmpty(v1 == null ? null : v1.trim());
        boolean empty2 = TextUtils.isEmpty(v2 == null ? null : v2.trim());
        if (empty1 || empty2) {
            return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        }
        String[] parts1 = strip(v1).split("[._\\-]");
        String[] parts2 = strip(v2).split("[._\\-]");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            String p1 = i < parts1.length ? parts1[i].trim() : "0";
            String p2 = i < parts2.length ? parts2[i].trim() : "0";
            int result = comparePart(p1, p2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static String strip(String version) {
        String v = version.trim();
        if (v.startsWith("V") || v.startsWith("v")) {
            v = v.substring(1);
        }
        return v;
    }

    private static int comparePart(String p1, String p2) {
        if (p1.isEmpty()) {
            p1 = "0";
        }
        if (p2.isEmpty()) {
            p2 = "0";
        }
        if (p1.matches("\\d+") && p2.matches("\\d+")) {
            String n1 = p1.replaceFirst("^0+(?=\\d)", "");
            String n2 = p2.replaceFirst("^0+(?=\\d)", "");
            if (n1.length() != n2.length()) {
                return n1.length() < n2.length() ? -1 : 1;
            }
            return Integer.signum(n1.compareTo(n2));
        }
        return Integer.signum(p1.compareToIgnoreCase(p2));
    }
}
