package com.obvavia.nfllondon.types;

import com.obvavia.nfllondon.utils.AppSettings;

/**
 * Narrows the rows of a data-type list. A list's filter is the setting "<prefix>ListingFilter";
 * QueryHelper.getListingFilterJoins turns it into join text.
 */
public enum ListingFilter implements CodedValue {
    /**
     * Every row is listed.
     */
    None(0x0),
    /**
     * Only rows the user marked as a favorite are listed.
     */
    Favorites(0x1);

    private int code;
    ListingFilter(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }

    /**
     * Unknown codes, including a missing setting, give None.
     */
    public static ListingFilter fromCode(int code) {
        for (ListingFilter f : ListingFilter.values()) {
            if (f.code == code) return f;
        }
        return None;
    }

    public static ListingFilter fromSettings(AppSettings settings, DataType type, int index) {
        return fromCode(settings.getInt(String.format("%1$sListingFilter", DataType.settingPrefix(type, index)), 0));
    }
}
