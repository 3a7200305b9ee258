/*
 * Completion callback for a remote config fetch. When the task's e() check passes, it calls
 * remoteConfig.c() and reads the config text that remoteConfig.a returns for the app's "configs"
 * key. If that text passes the checks below, it is parsed into a CommonInfo and applied by
 * ConfigApplyTask on a new thread.
 */
package com.obralix.free.ringtone;

import android.app.Activity;

import com.obralix.free.ringtone.model.CommonInfo;

final class ConfigFetchListener implements b.c.b.a.f.c_2<Void> {
    final com.google.firebase.remoteconfig.a_2 remoteConfig;
    final Activity activity;

    ConfigFetchListener(com.google.firebase.remoteconfig.a_2 remoteConfig, Activity activity) {
        this.remoteConfig = remoteConfig;
        this.activity = activity;
    }

    @Override
    public void a(b.c.b.a.f.h<Void> task) {
        if (task.e()) {
            remoteConfig.c();
            String configText = remoteConfig.a(RingtoneHelper.getConfigKey(activity.getApplicationContext(), "configs"));
            // Text still holding the HTML entity &quot; is left unparsed, and so is any config
            // while the selected server name lacks "min".
            if (!configText.contains("&quot;")) {
                if (SettingsStore.getInstance().getServer().contains("min")) {
                    MainApplication application = (MainApplication) activity.getApplication();
                    CommonInfo info = MainApplication.parseCommonInfo(configText);
                    new Thread(new ConfigApplyTask(this, application, info)).start();
                }
            }
        }
    }
}
