/*
 * Relays two error callbacks to InterstitialAdManager: b() falls back through showFallback, while
 * a() ignores its error.
 */
package com.obralix.free.ringtone;

class AdEventAdapter implements b.d.c.f.m {
    final InterstitialAdManager owner;

    AdEventAdapter(InterstitialAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void a(b.d.c.d.b_2 error) {
        // no-op
    }

    @Override
    public void b(b.d.c.d.b_2 error) {
        this.owner.showFallback();
    }
}
