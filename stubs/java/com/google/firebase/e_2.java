// Stand-in for Firebase core (obfuscated name as the app calls it): b(Context) initializes the app
// (nothing to start here); a(Context) gives the query suffix appended to the request token, and
// there is no Firebase token, so it is "".
package com.google.firebase;

import android.content.Context;

public class e_2 {
    public static void b(Context context) {
    }

    public static String a(Context context) {
        return "";
    }
}
