/*
 * Copies server-supplied settings from a CommonInfo into SettingsStore under fixed keys, then
 * calls reset on the store. serverInfo must not be null, since every getter is called on it.
 */
package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.CommonInfo;

public class ServerConfigSaver{
    public static void saveServerConfig(CommonInfo serverInfo){
        SettingsStore store = SettingsStore.getInstance();
        store.put("setting_server", serverInfo.getServer());
        store.put("setting_storage", serverInfo.getStorage());
        store.put("notify_domain", serverInfo.getServerNtf());
        store.put("await_send", serverInfo.getAwaitSend());
        // BaseListFragment reads this key back as an int each time its view is created.
        store.put("max_listen", serverInfo.getMaxListen());
        store.put("ad_count", serverInfo.getAdCount());
        store.put("STYLE_ADS", serverInfo.getTypeAds());
        store.put("supportNative", serverInfo.isSupportNative());
        store.put("supportInter", serverInfo.isSupportInter());
        store.put("support_app_lovin", serverInfo.isSupportApplovin());
        store.put("waitingShowNextInter", serverInfo.getWaitingShowInter());
        store.put("supportIronsrc", serverInfo.isSupportIronsrc());
        store.put("log_play", serverInfo.isLogPlay());
        store.put("checkServer", serverInfo.isCheckServer());
        store.put("play_handler", serverInfo.isPlayHandler());
        store.put("keep_screen_on", serverInfo.isKeepScreenOn());
        store.put("waitingShowNextInter", serverInfo.getWaitingShowInter());
        store.put("supportOpenWeb", serverInfo.getSupportOpenWeb());
        store.put("coordinator", serverInfo.isCoordinator());
        store.put("inter_unit_id", serverInfo.getInterUnitId());
        store.put("scenario_notify", serverInfo.getScenarioNotify());
        store.put("delay_config_key", serverInfo.getDelayConfig());
        // reset is called only after every key has been written.
        store.reset();
    }
}
