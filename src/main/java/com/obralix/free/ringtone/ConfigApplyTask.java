/*
 * Applies a parsed CommonInfo to the application as its default config, then clears the stored
 * online ringtone list and the repository caches.
 */
package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.CommonInfo;

class ConfigApplyTask implements Runnable {
    final MainApplication application;
    final CommonInfo info;
    final ConfigFetchListener owner;

    ConfigApplyTask(ConfigFetchListener owner, MainApplication application, CommonInfo info) {
        this.owner = owner;
        this.application = application;
        this.info = info;
    }

    /**
     * ConfigFetchListener starts this on its own new Thread, so this work stays off the thread
     * that delivered the fetch result.
     */
    @Override
    public void run() {
        MainApplication.applyDefaultConfig(this.application, info);
        RingtoneHelper.onlineRingtones = null;
        RingtoneRepository.clearCaches();
    }
}
