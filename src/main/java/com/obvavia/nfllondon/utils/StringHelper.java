/*
 * Returns true for a null or zero-length string by delegating to StringUtils.isEmpty.
 */
package com.obvavia.nfllondon.utils;

public class StringHelper {

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }
}
