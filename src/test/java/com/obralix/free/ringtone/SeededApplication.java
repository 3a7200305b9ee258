package com.obralix.free.ringtone;

/**
 * The app as a phone runs it after an earlier config load: its settings already point at the
 * replacement server (TestSupport) before MainApplication starts.
 */
public class SeededApplication extends MainApplication {
    @Override
    public void onCreate() {
        TestSupport.seed(this);
        super.onCreate();
    }
}
