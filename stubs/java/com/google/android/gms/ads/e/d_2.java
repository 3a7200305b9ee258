// Stand-in for Google Mobile Ads' RewardedVideoAdListener (obfuscated name as the app calls it),
// with exactly the callbacks the app's RewardAdListener implements: a(b_2) rewarded,
// b(int) failed to load (error code), K() closed; E, L, O, i, j the other events (loaded, opened,
// started, left application, completed). The stand-in RewardedVideoAd only ever calls b(3).
package com.google.android.gms.ads.e;

public interface d_2 {
    void E();

    void K();

    void L();

    void O();

    void a(b_2 rewardItem);

    void b(int errorCode);

    void i();

    void j();
}
