package com.obvavia.nfllondon.types;

/**
 * Detail flags of a data type, combined as a bit field under the setting "<prefix>DetailFlags".
 */
public enum DetailFlag implements CodedValue {
    None(0x0),
    /**
     * Events show the participating item's info and images in place of their own.
     */
    UseItemInfo(0x1);

    private int code;
    DetailFlag(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }
}
