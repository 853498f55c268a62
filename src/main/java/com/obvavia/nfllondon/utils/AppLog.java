/*
 * Thin wrappers over android.util.Log; messages pass through String.valueOf, so a null message is
 * logged as "null".
 */
package com.obvavia.nfllondon.utils;

import android.util.Log;

public class AppLog {

    public static String getTag(Class<?> cls) {
        return LogUtils.makeTag(cls);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
