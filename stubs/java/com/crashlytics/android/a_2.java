// Stand-in for Crashlytics.logException under the obfuscated name the app's RingtonePlayer calls:
// the exception is written to android.util.Log like Crashlytics.logException.
package com.crashlytics.android;

public class a_2 {
    public static void a(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
