/*
 * Enumerates header options as single-bit codes from 0x1 to 0x10, which combine into one int
 * tested with FlagUtil.hasFlag; for example 0x9 holds showTotalFavorites and showHeader.
 */
package com.obvavia.nfllondon.types;

import java.util.HashMap;
import java.util.Map;

public enum HeaderFlags implements CodedValue {
    None(0x0),
    showTotalFavorites(0x1),
    showAvgRating(0x2),
    showVotes(0x4),
    showHeader(0x8),
    showGutter(0x10);

    private static final Map<Integer, HeaderFlags> codeMap = new HashMap<Integer, HeaderFlags>();

    static {
        for (HeaderFlags type : HeaderFlags.values()) {
            codeMap.put(type.getCode(), type);
        }
    }
    private int code;
    HeaderFlags(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }


}
