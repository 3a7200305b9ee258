/*
 * Wraps Firebase Analytics behind a lazily created shared instance. getInstance builds one from
 * the application context when none exists and runs a one-time initialize step. The log methods
 * send screens and events only when the analytics handle was obtained. The handle and the instance
 * are static, so each new tracker replaces what earlier ones set. Events carry
 * MainApplication.versionName as group_id.
 */
package com.obralix.free.ringtone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    /**
     * Guards initialize so that it runs at most once while the class is loaded.
     */
    private static boolean initialized;
    public static String appGroup = "free.ringtone";
    private static FirebaseAnalytics analytics;
    private String groupId = "";

    /**
     * Becomes the shared instance; when Firebase analytics can't be obtained, analytics is null and
     * logging does nothing.
     */
    public AnalyticsTracker(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            RingtoneHelper.logException(e);
            analytics = null;
        }
        instance = this;
        // With instance already set, this call skips creation and only runs the one-time
        // initialize, so a tracker built directly is initialized too.
        getInstance();
        this.groupId = MainApplication.versionName;
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                // Double-checked: a second caller that waited on the lock sees the instance just
                // made; with no application yet, null is returned.
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = createInstance(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        if (!initialized && instance != null) {
            initialized = true;
            instance.initialize();
        }
        return instance;
    }

    public static AnalyticsTracker createInstance(Context context) {
        return new AnalyticsTracker(context);
    }

    // Flushes the standard output stream, then sets the shared key
    private synchronized int initialize() {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
        RingtoneHelper.appId = "YOUR_APP_KEY";
        return 0;
    }

    public void logScreen(Activity activity, String name) {
        try {
            if (analytics != null) {
                analytics.setCurrentScreen(activity, name, name);
            }
        } catch (Exception exception) {
        }
    }

    public void logEvent(String action, int count) {
        logItemEvent(action, "", "", count);
    }

    public void logItemEvent(String action, String itemId, String name, int value) {
        Bundle bundle = new Bundle();
        // Example: logEvent("ClickRateApp", 1) passes empty ids, so the bundle holds only value=1
        // and group_id.
        if (!TextUtils.isEmpty(itemId)) {
            bundle.putString("item_id", itemId);
        }
        if (!TextUtils.isEmpty(name)) {
            bundle.putString("item_name", name);
        }
        bundle.putInt("value", value);
        try {
            if (!TextUtils.isEmpty(this.groupId)) {
                bundle.putString("group_id", this.groupId);
            }
            if (analytics != null) {
                analytics.logEvent(action, bundle);
            }
        } catch (Exception ex) {
            RingtoneHelper.logException(ex);
        }
    }
}
