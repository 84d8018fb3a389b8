/*
 * Raw Comparator that orders strings by String.compareTo and places null after every non-null
 * value, with two nulls equal.
 */
package com.zalrivo.mobvdt200.utils;

import java.util.Comparator;

@SuppressWarnings({"unchecked", "rawtypes"})
public class StringComparator implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        return compareStrings((String) o, (String) o2);
    }

    public int compareStrings(String str1, String str2) {
        if (str1 == null)
            return (str2 == null) ? 0 : 1;
        return (str2 == null) ? -1 : str1.compareTo(str2);
    }
}
