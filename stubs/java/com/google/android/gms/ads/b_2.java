// Stand-in for Google Mobile Ads' AdListener (obfuscated name as the app calls it). The app's
// listeners extend it and call super; every callback here does nothing.
// a() ad closed, a(int) ad failed to load (error code), d() ad loaded, e() ad opened.
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void d() {
    }

    public void e() {
    }
}
