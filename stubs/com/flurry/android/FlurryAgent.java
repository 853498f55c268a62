// Stand-in for the Flurry analytics agent: it logs each event it is given.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i("FlurryAgent", eventId + " " + parameters + (timed ? " (timed)" : ""));
    }
}
