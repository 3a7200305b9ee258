// Stand-in for AppLovin's banner AppLovinAdView: a real (empty) FrameLayout the app adds to its ad
// container. Never fills: loadNextAd reports failedToReceiveAd(204, no fill) to the listener on
// the main looper; destroy drops the listener.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {
    private AppLovinAdLoadListener listener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        // The size is ignored here, unlike AppLovin's view, which lays the ad out at that size.
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.failedToReceiveAd(204);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
