// Stand-in for the analytics library the app reports its screens to: it logs each call.
package com.obvavia.analytics;

import android.app.Activity;
import android.util.Log;

public class AnalyticsTracker {

    private static void log(String event, Activity activity) {
        Log.i("AnalyticsTracker", event + " " + activity.getClass().getSimpleName());
    }

    public static void startSession(Activity activity) { log("startSession", activity); }
    public static void resumeSession(Activity activity) { log("resumeSession", activity); }
    public static void pauseSession(Activity activity) { log("pauseSession", activity); }
    public static void stopSession(Activity activity) { log("stopSession", activity); }
    public static void endSession(Activity activity) { log("endSession", activity); }

    public static void onActivityCreate(Activity activity) { log("onActivityCreate", activity); }
    public static void onActivityResume(Activity activity) { log("onActivityResume", activity); }
    public static void onActivityPause(Activity activity) { log("onActivityPause", activity); }
    public static void onActivityStop(Activity activity) { log("onActivityStop", activity); }
    public static void onActivityDestroy(Activity activity) { log("onActivityDestroy", activity); }
}
