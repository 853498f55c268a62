/*
 * Enumerates share and navigation options as single-bit codes from 0x1 to 0x400, so a set of
 * options fits in one int; for example 0x12 holds SharePhoto and DialPhone, checked with
 * FlagUtil.hasFlag.
 */
package com.obvavia.nfllondon.types;

import java.util.HashMap;
import java.util.Map;

public enum ShareOption implements CodedValue {
    None(0x0),
    ShareStatus(0x1),
    SharePhoto(0x2),
    GoToTickets(0x4),
    GoToSite(0x8),
    DialPhone(0x10),
    UseNotes(0x20),
    GetDirections(0x40),
    UseFourSquare(0x80),
    ShowNavigation(0x100), 
    SwipeToNavigate(0x200), 
    SendEmail(0x400);
    
    private static final Map<Integer, ShareOption> codeMap = new HashMap<Integer, ShareOption>();
    
    static {
        for (ShareOption t : ShareOption.values()) {
            codeMap.put(t.getCode(), t);
        }
    }

    private int code;
    ShareOption(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }
}
