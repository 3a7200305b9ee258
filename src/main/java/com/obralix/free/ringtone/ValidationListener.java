/*
 * Implements b.d.c.f.b_2 for a BaseAdActivity. On a(error) it clears admobFailed, then loads the
 * next ad unless the ad style is exactly "iron_validate", in which case it hides ads.
 */
package com.obralix.free.ringtone;

class ValidationListener implements b.d.c.f.b_2 {
    final BaseAdActivity host;

    ValidationListener(BaseAdActivity activity) {
        host = activity;
    }

    @Override
    public void a(b.d.c.d.b_2 error) {
        host.admobFailed = false;
        if (!"iron_validate".equals(SettingsStore.getInstance().getStyleAds())) {
            host.loadNextAd();
        } else {
            host.hideAds();
        }
    }

}
