// Stand-in for Google Mobile Ads' RewardItem (obfuscated name as the app calls it): H() is the
// reward amount. The stand-ins never grant a reward; only a test's own call hands one over.
package com.google.android.gms.ads.e;

public interface b_2 {
    int H();
}
