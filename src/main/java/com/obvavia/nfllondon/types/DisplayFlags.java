/*
 * Enumerates display options as single-bit codes, so several combine into one int and are tested
 * with FlagUtil.hasFlag.
 */
package com.obvavia.nfllondon.types;

import java.util.HashMap;
import java.util.Map;

public enum DisplayFlags implements CodedValue {
    None(0x0),
    ShowImage(0x4),
    ShowTitle(0x8),
    ShowDate(0x10),
    ShowContent(0x20);

    /**
     * Keys are the bit codes; each constant has its own bit, so no entry replaces another.
     */
    private static final Map<Integer, DisplayFlags> codeMap = new HashMap<Integer, DisplayFlags>();

    static {
        for (DisplayFlags t : DisplayFlags.values()) {
            codeMap.put(t.getCode(), t);
        }
    }
    private int code;
    DisplayFlags(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }
}
