/*
 * Relays AppLovin banner load results to the owning BaseAdActivity. On success it records the load
 * and shows both the ad layout and container. On failure it clears the flag and asks the activity
 * to try its next ad source.
 */
package com.obralix.free.ringtone;

import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

class AppLovinLoadListener implements AppLovinAdLoadListener {
    final BaseAdActivity activity;

    AppLovinLoadListener(BaseAdActivity activity){
        this.activity = activity;
    }

    @Override
    public void adReceived(AppLovinAd ad){
        activity.applovinLoaded = true;
        activity.adLayout.setVisibility(View.VISIBLE);
        activity.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void failedToReceiveAd(int errorCode){
        activity.applovinLoaded = false;
        activity.loadNextAd();
    }
}
