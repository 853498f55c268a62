/*
 * Enumerates content types by integer code and maps a code back to its constant through a hash map
 * built once in the static block.
 */
package com.obvavia.nfllondon.types;

import java.util.HashMap;
import java.util.Map;

public enum ContentType implements CodedValue {
    /**
     * 0xffffffff is the int -1, so fromCode(-1) returns this constant.
     */
    StaticDetailActionButton(0xffffffff),
    None(0x0),
    ListItems(0x1),
    ListVendors(0x2),
    ListSubItems(0x3),
    ListEvents(0x4),
    ListVendorItems(0x5),
    ListLinks(0x6),
    ListCustom(0x7),
    EmbeddedWebPage(0x8),
    EmbeddedSlideshow(0x9),
    Map(0xa),
    DescriptionText(0xb),
    SubheadingText(0xc),
    SubmenuButtonBar(0xd),
    UserDataRatingsEditControl(0xe),
    UserDataVotesEditControl(0xf),
    MainImage(0x10),
    TitleText(0x11);


    private static final Map<Integer, ContentType> typeMap = new HashMap<Integer, ContentType>();

    static {
        for (ContentType type : ContentType.values()) {
            typeMap.put(type.getCode(), type);
        }
    }
    private int code;
    ContentType(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }

    /**
     * Returns null when no constant has the given code, for example 0x12.
     */
    public static ContentType fromCode(int code) {
        return typeMap.get(code);
    }
}
