/*
 * Joins two string arrays into a new one, a's elements first, then b's.
 */
package com.obvavia.nfllondon.utils;

public class ArrayUtils {

    /** A null array counts as empty. */
    public static String[] concat(String[] a, String[] b) {
        a = a == null ? new String[0] : a;
        b = b == null ? new String[0] : b;
        // E.g. {"a"} and null give {"a"}; two nulls give an empty array.
        String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
