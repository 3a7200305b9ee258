// Stand-in for Google Mobile Ads' InterstitialAd (obfuscated name as the app calls it). Never fills:
// a load reports failure (a(3), no fill) to the listener on the main looper; b() isLoaded and
// c() isLoading are false; d() show does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private String adUnitId;
    private b_2 listener;

    public h(Context context) {
    }

    // setAdUnitId
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // setAdListener
    public void a(b_2 listener) {
        this.listener = listener;
    }

    // loadAd
    public void a(d_2 request) {
        // No ad unit id is checked here, while Google's loadAd throws IllegalStateException when
        // none was set.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(3);
            }
        });
    }

    // isLoaded
    public boolean b() {
        return false;
    }

    // isLoading
    public boolean c() {
        return false;
    }

    // show
    public void d() {
    }
}
