package com.obvavia.nfllondon.utils;

import android.graphics.Color;

public class ColorUtils {

    /** Takes AARRGGBB or RRGGBB, with or without '#'; a value that doesn't parse gives black. */
    public static int parseColor(String color) {
        if (color == null) {
            return Color.BLACK;
        }
        String value = color.trim();
        try {
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
