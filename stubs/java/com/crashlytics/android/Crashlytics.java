// Stand-in for Crashlytics: a logged exception is written to android.util.Log (tag "Crashlytics")
// instead of being reported.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
