/*
 * Enumerates three page modes by integer code; each code equals the constant's ordinal.
 */
package com.obvavia.nfllondon.types;

public enum PageMode implements CodedValue {
    None(0x0),
    Main(0x1),
    ListPages(0x2);
    private int code;
    private static final PageMode[] allValues = PageMode.values();
    PageMode(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }
}
