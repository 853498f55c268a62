/*
 * Enumerates link kinds by integer code, where None is -1 and the rest run 0 to 3, and maps a code
 * back to its constant through a hash map.
 */
package com.obvavia.nfllondon.types;

import java.util.HashMap;
import java.util.Map;

public enum LinkType implements CodedValue {
    None(-1),
    Detail(0),
    WebsiteUrl(1),
    TicketUrl(2),
    DirectionsUrl(3);

    public static final LinkType DEFAULT = None;
    private static final Map<Integer, LinkType> codeMap = new HashMap<Integer, LinkType>();

    static {
        for (LinkType t : LinkType.values()) {
            codeMap.put(t.getCode(), t);
        }
    }

    private int code;
    LinkType(int c){
        code = c;
    }

    @Override
    public int getCode(){
        return code;
    }


    /**
     * Returns null, not DEFAULT, for a code with no constant such as 4.
     */
    public static LinkType fromCode(int code) {
        return codeMap.get(code);
    }

    /**
     * Prints the code, so None prints "-1".
     */
    @Override
    public String toString() {
        return String.valueOf(getCode());
    }
}
