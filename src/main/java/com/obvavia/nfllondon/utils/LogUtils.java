/*
 * Tag and log helpers; the tag is the class's simple name, e.g. "FeedDownloadTask", and a null
 * message is logged as "null".
 */
package com.obvavia.nfllondon.utils;

import android.util.Log;

public class LogUtils {

    public static String makeTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
