// Stand-in for the Google Analytics tracker under its short names: b() is the tracker whose
// send() logs a hit; a() is the analytics instance whose c() logs a dispatch.
package com.google.b.a.a;

import android.util.Log;

import java.util.Map;

public class b {

    private static final b INSTANCE = new b();

    public static b b() {
        return INSTANCE;
    }

    public static b a() {
        return INSTANCE;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "send " + hit);
    }

    public void c() {
        Log.i("Tracker", "dispatch");
    }
}
