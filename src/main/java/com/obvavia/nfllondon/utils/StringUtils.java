/*
 * Null-safe emptiness checks for strings; only null and zero-length count as empty, so
 * whitespace-only text does not, and isNullOrEmpty gives the same answer as isEmpty.
 */
package com.obvavia.nfllondon.utils;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }
}
