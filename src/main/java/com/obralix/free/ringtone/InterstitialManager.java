/*
 * Keeps one RewardedVideoAd, tied to the last Context passed to getInstance. Loading and showing
 * go through that ad. The outcome reaches the caller through the listener given to setListener, or
 * through the CloseDetailActivity broadcast when no video can be shown. loadAd has to run before
 * showAd for a video to appear at all.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Rewarded-video manager that unlocks a ringtone (DialogUnlockRingtone, DetailActivity). Despite
 * its name it shows no interstitials: those are InterstitialAdManager's. One manager per Context:
 * asking with another Context replaces the kept one.
 */
public class InterstitialManager {
    private static InterstitialManager instance;

    private final Context context;
    private final RewardedVideoAd rewardedVideoAd;

    private InterstitialManager(Context context) {
        this.context = context;
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
    }

    public static synchronized InterstitialManager getInstance(Context context) {
        // The Context is compared by reference, so a new Activity instance gets a fresh manager
        // and a fresh ad object. The earlier listener is not carried over, so setListener must be
        // called again.
        if (instance == null || instance.context != context) {
            instance = new InterstitialManager(context);
        }
        return instance;
    }

    /**
     * Load results, the reward included, reach the listener; DetailActivity passes RewardAdListener.
     */
    public void setListener(com.google.android.gms.ads.e.d_2 listener) {
        this.rewardedVideoAd.setRewardedVideoAdListener(listener);
    }

    /**
     * Same unit id choice as InterstitialAdManager: the server's "inter_unit_id" setting wins, the
     * bundled resource is the fallback. Nothing is requested while a video is already loaded.
     */
    public void loadAd() {
        try {
            // Returns early so a video that is loaded but not yet shown is not replaced by a new
            // request.
            if (this.rewardedVideoAd.isLoaded()) {
                return;
            }
            String unitId = SettingsStore.getInstance().getStringOrEmpty("inter_unit_id");
            // getStringOrEmpty gives "" when the setting is unset, and TextUtils.isEmpty treats
            // that like null, so the bundled resource id is used.
            if (TextUtils.isEmpty(unitId)) {
                unitId = this.context.getString(R.string.admod_ad_inter_unit_id);
            }
            InterstitialAdManager adManager = InterstitialAdManager.getInstance();
            // Reuses the interstitial manager's request builder when that manager exists;
            // otherwise a plain request is built here.
            com.google.android.gms.ads.d_2 adRequest = adManager != null ? adManager.buildAdRequest()
                    : new com.google.android.gms.ads.d_2.a_2().a();
            this.rewardedVideoAd.loadAd(unitId, adRequest);
        } catch (Exception e) {
            RingtoneHelper.logException(e, "InterstitialManager.loadAd()");
        }
    }

    /**
     * Shows the loaded video. Without one (or when showing fails) it broadcasts CloseDetailActivity
     * from "InterstitialManager", and DetailActivity unlocks the ringtone anyway.
     */
    public void showAd() {
        try {
            if (this.rewardedVideoAd.isLoaded()) {
                // Returning here skips the fallback broadcast, but only when show completed
                // without throwing.
                this.rewardedVideoAd.show();
                return;
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "InterstitialManager.showAd()");
        }
        // Unlike BaseConfirmDialog's result, this broadcast carries no isApproved extra.
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", InterstitialManager.class.getSimpleName());
        this.context.getApplicationContext().sendBroadcast(intent);
    }
}
