/*
 * Base activity that fills one ad slot from three sources: an AdMob view inside gmsAdsLayout, an
 * AppLovin view and a third view held in bannerView, the last two placed in adContainer.
 * refreshAds runs on every resume, looks the views up when adLayout is still null, then picks a
 * source. Load callbacks such as AppLovinLoadListener report failure back through loadNextAd,
 * which walks the remaining sources and finally hides the slot. The started flags and adHidden
 * last for the activity's lifetime. resetAds runs on destroy, clears the load flags and releases
 * the views.
 */
package com.obralix.free.ringtone;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.google.android.gms.ads.AdView;

public abstract class BaseAdActivity extends BaseActivity{
    private b.d.c.z bannerView;
    private AppLovinAdView applovinView;
    private AdView admobView = null;
    View gmsAdsLayout = null;
    View adLayout = null;
    ViewGroup adContainer;
    /**
     * The three started flags are set when a source is tried and nothing in this class clears
     * them. Once all three are set, loadNextAd goes straight to hideAds.
     */
    private boolean admobStarted;
    private boolean applovinStarted;
    private boolean bannerStarted;
    /**
     * Once hideAds sets adHidden, refreshAds returns at once on every later resume, and nothing
     * here sets it back to false.
     */
    private boolean applovinEnabled, adHidden;
    /**
     * These flags are package-private so listener classes can write them; AppLovinLoadListener
     * sets applovinLoaded on both success and failure.
     */
    boolean applovinLoaded;
    boolean admobFailed;
    boolean admobValidate;
    /**
     * Guards against attaching a second AdLoadListener2 to the same AdView. resetAds clears it, so
     * the next loadAdmob attaches a fresh one.
     */
    private boolean admobListenerSet = false;

    private void loadAdmob(){
        admobStarted = true;
        if(adContainer != null)
            adContainer.setVisibility(View.GONE);
        // This is true only when the stored ad style is exactly "admob_validate".
        admobValidate = "admob_validate".equals(SettingsStore.getInstance().getStyleAds());
        if(gmsAdsLayout != null){
            admobView = (AdView) gmsAdsLayout.findViewById(R.id.ad_detail);
            gmsAdsLayout.setVisibility(View.VISIBLE);
            if(!admobListenerSet){
                admobListenerSet = true;
                admobView.setAdListener(new AdLoadListener2(this));
            }
            admobView.a(InterstitialAdManager.getInstance().buildAdRequest());
        }
    }

    private void loadApplovin(){
        applovinStarted = true;
        // When AppLovin support is off, this hands over to loadBanner, so applovinStarted and
        // bannerStarted both end up true in one call.
        if(!applovinEnabled){
            loadBanner();
            return;
        }
        if(gmsAdsLayout != null)
            gmsAdsLayout.setVisibility(View.GONE);
        // The previous AppLovin view is destroyed before a new one takes its place.
        if(applovinView != null)
            applovinView.destroy();

        if(adContainer != null){
            applovinView = new AppLovinAdView(AppLovinAdSize.BANNER, this);
            applovinView.setAdLoadListener(new AppLovinLoadListener(this));
            // Clearing the container first keeps only one ad view in it.
            adContainer.removeAllViews();
            adContainer.addView(applovinView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // The outcome arrives in AppLovinLoadListener, which either shows the ad area or calls
            // loadNextAd.
            applovinView.loadNextAd();
        }
    }

    private void loadBanner(){
        bannerStarted = true;
        if(gmsAdsLayout != null)
            gmsAdsLayout.setVisibility(View.GONE);
        if(bannerView != null)
            b.d.c.x.a(bannerView);
        if(adContainer != null){
            FrameLayout.LayoutParams layoutParams;
            adContainer.removeAllViews();
            // Any earlier bannerView was passed to b.d.c.x.a above before this one replaces it.
            bannerView = b.d.c.x.a(this, b.d.c.p.a);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The view is inserted at index 0 with wrapped height, unlike the AppLovin view, which
            // fills the container.
            adContainer.addView(bannerView, 0, layoutParams);
            bannerView.setBannerListener(new ValidationListener(this));
            b.d.c.x.b(bannerView);
        }
    }

    // Tries AdMob, then AppLovin, then the banner network, and hides the ad area when all were tried
    final void loadNextAd(){
        // Worked cases: with applovinEnabled true, the second test is false, so after AdMob the
        // next call goes to loadBanner and then hideAds. With it false, loadApplovin runs and at
        // once delegates to loadBanner, and the following call hides the ads.
        if(!admobStarted)
            loadAdmob();
        else if(!applovinEnabled && !applovinStarted)
            loadApplovin();
        else if(!bannerStarted)
            loadBanner();
        else
            hideAds();
    }

    protected void hideAds(){
        adHidden = true;
        // adHidden is set even when there is no layout to hide, so refreshAds stops either way.
        if(adLayout == null || adLayout.getVisibility() == View.GONE)
            return;
        adLayout.setVisibility(View.GONE);
    }

    protected void findAdViews(){
        adLayout = findViewById(R.id.layout_ad);
        gmsAdsLayout = findViewById(R.id.layout_gms_ads);
        adContainer = (ViewGroup) findViewById(R.id.adViewContainer);
        // applovinEnabled follows the AppLovin support setting as it was when the views were looked up.
        applovinEnabled = SettingsStore.getInstance().isSupportAppLovin();
    }

    public void resetAds(){
        // Only the load flags are cleared here; the started flags and adHidden keep their values.
        // The view fields still hold their references after being released.
        admobFailed = false;
        applovinLoaded = false;
        admobListenerSet = false;
        if(admobView != null){
            admobView.removeAllViews();
            admobView.a();
        }
        if(bannerView != null)
            b.d.c.x.a(bannerView);
        if(applovinView != null)
            applovinView.destroy();
        if(adLayout != null)
            adLayout.setVisibility(View.GONE);
    }

    public void refreshAds(){
        if(adHidden)
            return;
        // Views are looked up on the first refresh, which also reads applovinEnabled.
        if(adLayout == null)
            findAdViews();
        if(NetworkUtil.isNetworkAvailable(this)){
            // When the SettingsStore flag call returns true, AdMob is loaded directly, whatever
            // the other flags say.
            if(SettingsStore.getInstance().toggleRandomFlag())
                loadAdmob();
            else {
                // If AdMob failed earlier or AppLovin already loaded, and an AdView exists, the
                // code calls admobView.c() and returns without loading another source.
                if((admobFailed || applovinLoaded) && admobView != null){
                    admobView.c();
                    return;
                }
                if(applovinEnabled)
                    loadApplovin();
                else
                    loadBanner();
            }
        }else
            adLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy(){
        // Ad views are released before the base class tears the activity down.
        resetAds();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        if(admobView != null)
            admobView.b();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Every resume, including the first, runs refreshAds.
        refreshAds();
    }
}
