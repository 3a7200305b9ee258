/*
 * Prepares the test process before the app's own start: settings that point at the test server,
 * counted AsyncTasks, and no leftover config.
 */
package com.obralix.free.ringtone;

/**
 * The app as a phone runs it after an earlier config load: its settings already point at the
 * replacement server (TestSupport) before MainApplication starts; its AsyncTasks are counted.
 */
public class SeededApplication extends MainApplication {
    @Override
    public void onCreate() {
        TestSupport.seed(this);
        TestSupport.countTasks();
        // A new process: no config loaded yet (the field outlives the tests' application objects).
        RingtoneHelper.commonInfo = null;
        // Called last, so MainApplication starts with all of this in place.
        super.onCreate();
    }
}
