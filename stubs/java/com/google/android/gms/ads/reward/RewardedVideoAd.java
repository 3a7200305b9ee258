// Stand-in for Google Mobile Ads' RewardedVideoAd. Never fills: loadAd reports failure
// (listener.b(3), no fill) on the main looper; isLoaded() is false; show() does nothing; it never
// grants a reward by itself.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.d_2;

public class RewardedVideoAd {
    private com.google.android.gms.ads.e.d_2 listener;

    public void setRewardedVideoAdListener(com.google.android.gms.ads.e.d_2 listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, d_2 adRequest) {
        // The ad unit id and request are ignored here, unlike Google's loadAd, so every load fails
        // the same way.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.b(3);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
