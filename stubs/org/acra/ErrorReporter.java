// Stand-in for ACRA's crash reporter: b() logs a caught exception instead of sending a report.
package org.acra;

import android.util.Log;

public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void b(Throwable e) {
        Log.w("ErrorReporter", "silent report", e);
    }
}
