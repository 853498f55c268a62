package com.obvavia.nfllondon;

import android.os.Build;

public class AppConfig {

    /** Menus show the skin's scroll indicators above and below the list. */
    public static boolean showScrollIndicators = true;

    public static boolean isJellyBeanOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
}
