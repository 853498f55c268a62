// Stand-in for the Flurry agent under its short name: a() logs an event as FlurryAgent.logEvent does.
package com.flurry.android;

import java.util.Map;

public class f {

    public static void a(String eventId, Map<String, String> parameters, boolean timed) {
        FlurryAgent.logEvent(eventId, parameters, timed);
    }
}
