/*
 * Enumerates data types by integer code, with a hash-map lookup from code to constant, and builds
 * the prefix that names a type's settings keys. Codes are sparse, so fromCode returns null for
 * gaps such as 1 or 8.
 */
package com.obvavia.nfllondon.types;

import java.util.HashMap;
import java.util.Map;

public enum DataType implements CodedValue {
    None(0x0),
    Event(0x2),
    Item(0x3),
    SubItem(0x4),
    Location(0x5),
    Vendor(0x6),
    VendorItem(0x7),
    Sponsor(20),
    List(80),
    FeaturedContent(124),
    Feeds(256), Timeline(10000);


    private static final Map<Integer, DataType> codeMap = new HashMap<Integer, DataType>();

    static {
        for (DataType t : DataType.values()) {
            codeMap.put(t.getCode(), t);
        }
    }

    private int code;
    DataType(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }


    public static DataType fromCode(int code) {
        return codeMap.get(code);
    }


    /**
     * Most types use their constant name, so Event gives "Event"; List appends the index, so List
     * with index 2 gives "List2". A List index below 1, a None or Location type, or a null type
     * all yield an empty string, and the first two cases also print a stack trace.
     */
    public static String settingPrefix(DataType type, int index) {

        if (type != null) {
            switch (type) {
            case Event:
            case Item:
            case SubItem:
            case Vendor:
            case VendorItem:
            case Sponsor:
            case Feeds:
            case Timeline:
                return type.name();
            case List:
                if(index >= 1)
                    return type.name() + index;
                else
                    new Exception("A datatype index is required to build the setting prefix for " + type.name() + ".  Passed in index was " + index).printStackTrace();
                break;
            default:
                new Exception( "There is no setting prefix for type " + type.name() ).printStackTrace();
                break;
            }
        }

        return "";
    }

    /**
     * Returns the numeric code as text, so Sponsor gives "20"; settingPrefix calls name() to get
     * the constant name instead.
     */
    @Override
    public String toString() {
        return String.valueOf(getCode());
    }
}
