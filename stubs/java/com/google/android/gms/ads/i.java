// Stand-in for Google Mobile Ads' MobileAds.initialize(Context, appId) (obfuscated name as the app
// calls it). There is no SDK to start: it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    public static void a(Context context, String appId) {
    }
}
