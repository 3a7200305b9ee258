/*
 * Extends com.google.android.gms.ads.b_2 and forwards its a(int) and d() overrides to a
 * BaseAdActivity: a(int) loads the next ad unless admobValidate is set, and hides ads otherwise;
 * d() shows both ad layouts.
 */
package com.obralix.free.ringtone;

import android.view.View;

class AdLoadListener2 extends com.google.android.gms.ads.b_2 {
    final BaseAdActivity host;

    AdLoadListener2(BaseAdActivity activity) {
        host = activity;
    }

    @Override
    public void a(int errorCode) {
        super.a(errorCode);
        if (!host.admobValidate) {
            host.loadNextAd();
        } else {
            host.hideAds();
        }
    }

    @Override
    public void d() {
        host.adLayout.setVisibility(View.VISIBLE);
        host.gmsAdsLayout.setVisibility(View.VISIBLE);
        super.d();
    }
}
