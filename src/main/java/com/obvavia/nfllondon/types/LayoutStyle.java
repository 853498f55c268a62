/*
 * Enumerates two layout styles by integer code, with Standard as the default; each code equals its
 * constant's ordinal.
 */
package com.obvavia.nfllondon.types;

public enum LayoutStyle implements CodedValue {
    Standard(0),
    List(1);

    public static final LayoutStyle DEFAULT = Standard;

    LayoutStyle(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    private static final LayoutStyle[] allValues = LayoutStyle.values();
    private int code;

}
