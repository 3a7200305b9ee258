/*
 * Process-wide manager that shows interstitial ads from AppLovin and AdMob through one show
 * request. requestShow either sends the close-detail fallback at once or posts a StartupTask to
 * the main thread. showInterstitial tries AppLovin first, then AdMob through tryAdmobThenNext,
 * then the b.d.c.x path, and finally the fallback. refreshConfig reads the ad style and enabled
 * networks from SettingsStore and preloads ads. shownInterstitial and fallbackSent are shared with
 * AdTimeoutTimer, and cooldown is shared with CooldownTimer.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;

    private Context context;
    AppLovinAd loadedApplovinAd;
    private Handler handler;
    private boolean admobValidated;

    private AppLovinInterstitialAdDialog applovinInterstitial;
    private com.google.android.gms.ads.h admobInterstitial;
    private b.d.c.f.m sdkListener = null;

    /**
     * instance is assigned only after both SDK initialisations succeed. If one throws, create
     * still returns the object, but it is not stored as the singleton.
     */
    private InterstitialAdManager(Context ctx) {
        context = ctx;
        try {
            com.google.android.gms.ads.i.a(ctx,
                    ctx.getString(R.string.admob_app_id));
            AppLovinSdk.initializeSdk(ctx);
            instance = this;
        } catch (Exception ignored) {
        }
    }

    public static InterstitialAdManager create(Context context) {
        return new InterstitialAdManager(context);
    }

    /**
     * Returns null while MainApplication has no instance. The instance is created lazily from the
     * application context.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = create(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * The unit id comes from settings, and the string resource is used when that id is null or
     * empty. loadAdmob is called again at the end; it now finds the ad non-null and sends the
     * first request.
     */
    private void createAdmobAd() {
        try {
            String interId = SettingsStore.getInstance().getStringOrEmpty("inter_unit_id");
            if (TextUtils.isEmpty(interId)) {
                interId = context.getString(R.string.admod_ad_inter_unit_id);
            }
            admobInterstitial = new com.google.android.gms.ads.h(context);
            admobInterstitial.a(interId);
            admobInterstitial.a(new AdCallbackAdapter(this));
            loadAdmob();
        } catch (Exception ex) {
            RingtoneHelper.logException(ex, "error: ");
        }
    }

    private boolean isAdmobLoaded() {
        return admobInterstitial != null && admobInterstitial.b();
    }

    private boolean isApplovinReady() {
        // Both conditions must hold: an ad has been stored in loadedApplovinAd, and the dialog
        // reports it is ready.
        return (loadedApplovinAd != null && applovinInterstitial.isAdReadyToDisplay());
    }

    private void createApplovinAd() {
        applovinInterstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        applovinInterstitial.setAdDisplayListener(new AdDisplayListener(this));
        loadApplovin();
    }

    /**
     * A new ad is requested only when the dialog has none ready, with AdLoadListener receiving the
     * result.
     */
    final void loadApplovinAd() {
        if  (!applovinInterstitial.isAdReadyToDisplay()) {
            AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AdLoadListener(this));
        }
    }

    /**
     * Any exception drops the AdMob ad, so the next call rebuilds it through createAdmobAd.
     */
    final void loadAdmob() {
        try {
            if (admobInterstitial == null) {
                createAdmobAd();
            } else if (!isAdmobLoaded() && !admobInterstitial.c()) {
                admobInterstitial.a(buildAdRequest());
            }
        } catch (Exception ignored) {
            admobInterstitial = null;
        }
    }

    /**
     * Does nothing while AppLovin is disabled. The first call creates the dialog, and
     * createApplovinAd calls back here so that the load happens.
     */
    private void loadApplovin() {
        try {
            if (!applovinEnabled) {
                return;
            } else if (applovinInterstitial == null) {
                createApplovinAd();
            } else if (!isApplovinReady()){
                loadApplovinAd();
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }

    final void showFallback() {
        // One close per show request: the AdTimeoutTimer started for it then sends nothing more.
        fallbackSent = true;
        try {
            MainApplication.getInstance().sendCloseDetailBroadcast();
        } catch (Exception ignored) {

        }
    }

    /**
     * Trace when only a loaded AdMob ad exists: AppLovin is not ready, so this returns false, and
     * tryAdmobThenNext shows AdMob.
     */
    final synchronized void showInterstitial() {
        shownInterstitial = showApplovinInterstitial();
        if (shownInterstitial)
            return;
        if (isAdmobLoaded()) {
            tryAdmobThenNext();
        } else if (b.d.c.x.a()) {
            b.d.c.x.c();
        } else {
            showFallback();
        }
    }

    private boolean showApplovinInterstitial() {
        if (!isApplovinReady())
            return false;
        try {
            applovinInterstitial.show();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When AdMob fails and the style is admob_validate, this returns without sending the fallback.
     * Calling showInterstitial again cannot loop, because a failed AdMob show clears
     * admobInterstitial, so isAdmobLoaded is false on the next pass.
     */
    final synchronized void tryAdmobThenNext() {
        shownInterstitial = showAdmobInterstitial();
        if (shownInterstitial)
            return;
        if (admobValidated) {
            return;
        }
        if (applovinEnabled) {
            showInterstitial();
        } else if (b.d.c.x.a()) {
            b.d.c.x.c();
        } else {
            showFallback();
        }
    }

    private boolean showAdmobInterstitial() {
        if (!isAdmobLoaded())
            return false;
        try {
            admobInterstitial.d();
            return true;
        } catch (Exception e) {
            admobInterstitial = null;
            return false;
        }
    }

    boolean shownInterstitial = false;
    /**
     * Set by showFallback; StartupTask clears it when it starts the AdTimeoutTimer of a request.
     */
    boolean fallbackSent = false;
    /**
     * Set by refreshConfig from the settings.
     */
    boolean applovinEnabled;
    /**
     * True while a CooldownTimer runs; requestShow then sends the fallback instead of showing an
     * ad.
     */
    private boolean cooldown = false;
    long timeoutMillis = 3000;
    long retryMillis = 500;

    public com.google.android.gms.ads.d_2 buildAdRequest() {
        Bundle extras = new Bundle();
        // The extras carry a PG max_ad_content_rating only when interstitials are not supported in
        // settings. They are handed to the builder together with AdMobAdapter.
        if (!SettingsStore.getInstance().isSupportInter()) {
            extras.putString("max_ad_content_rating", "PG");
        }
        com.google.android.gms.ads.d_2.a_2 builder = new com.google.android.gms.ads.d_2.a_2();
        builder.a(AdMobAdapter.class, extras);
        builder.b("F9B599244354AF6F1E0269B3332C8A07");
        return builder.a();
    }

    /**
     * The setting is read as seconds. For example, 30 gives a 30000 ms cooldown with ticks every
     * 3000 ms, while 0 or less starts no cooldown.
     */
    public void startWaitingTimer() {
        long waitTime = SettingsStore.getInstance().getLong("waitingShowNextInter", 0L);
        if (waitTime > 0)
            new CooldownTimer(waitTime * 1000, waitTime * 100).start();
    }

    /**
     * AdMob is always preloaded, and AppLovin only when it is enabled. AdEventAdapter is
     * registered once, because sdkListener stays set after the first call.
     */
    public void refreshConfig() {
        String style = SettingsStore.getInstance().getStyleAds();
        applovinEnabled = SettingsStore.getInstance().isSupportAppLovin();
        admobValidated = "admob_validate".equalsIgnoreCase(style);
        loadAdmob();
        if (applovinEnabled) {
            loadApplovin();
        } if (sdkListener == null) {
            sdkListener = new AdEventAdapter(this);
            b.d.c.x.a(sdkListener);
        }
        if (!admobValidated && !b.d.c.x.a()) {
            b.d.c.x.b();
        }
    }

    /**
     * Clearing instance makes the next getInstance build a new manager.
     */
    public void release() {
        admobInterstitial = null;
        handler = null;
        context = null;
        instance = null;
    }

    /**
     * Returns false and sends the fallback during a cooldown, when interstitials are off, or when
     * there is no network. Otherwise StartupTask is posted on the main looper and true is
     * returned.
     */
    public synchronized boolean requestShow() {
        boolean posted = false;
        if (cooldown || !SettingsStore.getInstance().isSupportInter() || !NetworkUtil.isNetworkAvailable(context)) {
            showFallback();
        } else {
            getHandler().post(new StartupTask(this));
            posted = true;
        }
        return posted;
    }

    private class CooldownTimer extends CountDownTimer {
        public CooldownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // cooldown becomes true at construction, even before start is called.
            cooldown = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            cooldown = false;
        }
    }

    /**
     * Sends the fallback when it runs out, unless a tick has already seen shownInterstitial and
     * cancelled it, or the fallback was already sent for this request.
     */
    class AdTimeoutTimer extends CountDownTimer {
        public AdTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (shownInterstitial) {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            if (fallbackSent) {
                return;
            }
            showFallback();
        }
    }
}
