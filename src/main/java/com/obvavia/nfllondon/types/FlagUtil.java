/*
 * Tests whether every bit of a flag's code is set in a combined int; a zero code such as None
 * always passes.
 */
package com.obvavia.nfllondon.types;

public class FlagUtil {
    
    public static boolean hasFlag(int targetFlags, CodedValue flag) {
        int code = flag.getCode();
        return (targetFlags & code) == code;
    }
}
