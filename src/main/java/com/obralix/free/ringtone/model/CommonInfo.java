/*
 * Holds the server's common config as Gson reads it from the config JSON, while newCommonInfo
 * rebuilds a partial copy from SettingsStore keys. The field initializers are the shared defaults:
 * Gson keeps them for absent keys (it builds through the no-arg constructor), and newCommonInfo
 * passes them as the readers' fallbacks. Getters return fields unchanged, except a few String
 * getters that turn null into an empty string.
 */
package com.obralix.free.ringtone.model;

import com.obralix.free.ringtone.AppConfig;
import com.obralix.free.ringtone.SettingsStore;

/**
 * The server's common config ("commonInfo" in the config JSON), or the same rebuilt from settings
 * by newCommonInfo. Field defaults are the defaults of the settings readers, so a config that
 * leaves a field out stores the reader's default (await_send 180, ad_count 10, play_handler true).
 * Two fields share the "checkServer" idea: checkServer (boolean, stored as "checkServer") and
 * checkServerList (the API hosts per country that ServerSelectTask times, see
 * RingtoneHelper.findRegionValues); checkStorage is the same list for storage hosts.
 */
public class CommonInfo {
    private String server;
    private String serverNtf;
    private String serverNtfV2;
    private String serverClt;
    private String storage;
    private String typeAds;
    private String supportOpenWeb;
    private String interUnitId;
    private String scenarioNotify;
    private String delayConfig;
    private String countryCodeURL;
    private String delayCountries;
    private String ifbCountries;
    private String urlDefaultInfo;
    private String originStoragePattern;
    private String urlStorageFailed;
    private String endpointMnt;
    private String checkStorage;
    private String checkServerList;
    private int awaitSend = 180;
    private int maxListen = 0;
    private int adCount = 10;
    private long waitingShowInter = 0L;
    private int maxItems = 0;
    /**
     * Date of the config; newCommonInfo reads no key for it, so a rebuilt copy always has 0.
     */
    private long lastUpdate = 0L;
    private boolean supportNative;
    private boolean supportInter;
    private boolean supportApplovin;
    private boolean supportIronsrc;
    private boolean logPlay;
    private boolean checkServer;
    private boolean playHandler = true;
    private boolean keepScreenOn;
    private boolean coordinator;
    private boolean activeServer;
    private boolean supportS3Default;

    public CommonInfo() {
    }

    /**
     * Reads back the keys ServerConfigSaver writes. The API server is the one settings give
     * (getServer, which honours the full-data switch); serverClt has no key and uses that server,
     * serverNtfV2 uses "notify_domain" like serverNtf.
     */
    public static CommonInfo newCommonInfo(SettingsStore store) {
        // Starting from the field defaults makes each getInt fallback below match a parsed config;
        // for example, a missing "await_send" gives 180 and a missing "ad_count" gives 10.
        CommonInfo info = new CommonInfo();
        info.server = store.getServer();
        info.serverClt = info.server;
        // Storage falls back to AppConfig.defaultStorage rather than to an empty string, so a
        // rebuilt copy has a storage root even when the key is absent.
        info.storage = store.getString("setting_storage", AppConfig.defaultStorage);
        info.serverNtf = store.getString("notify_domain", "");
        info.serverNtfV2 = info.serverNtf;
        info.awaitSend = store.getInt("await_send", info.awaitSend);
        info.maxListen = store.getInt("max_listen", info.maxListen);
        info.adCount = store.getInt("ad_count", info.adCount);
        // typeAds has no field default; "random" applies only here, so a parsed config without the
        // key keeps null.
        info.typeAds = store.getString("STYLE_ADS", "random");
        // These booleans fall back to false, which is the Java default of their fields.
        info.supportNative = store.getBoolean("supportNative", false);
        info.supportInter = store.getBoolean("supportInter", false);
        info.supportApplovin = store.getBoolean("support_app_lovin", false);
        info.waitingShowInter = store.getLong("waitingShowNextInter", 0L);
        info.supportIronsrc = store.getBoolean("supportIronsrc", false);
        info.logPlay = store.getBoolean("log_play", false);
        info.checkServer = store.getBoolean("checkServer", false);
        // play_handler is the one boolean that falls back to true, matching its field initializer.
        info.playHandler = store.getBoolean("play_handler", true);
        info.keepScreenOn = store.getBoolean("keep_screen_on", false);
        info.supportOpenWeb = store.getString("supportOpenWeb", "");
        info.coordinator = store.getBoolean("coordinator", false);
        info.interUnitId = store.getString("inter_unit_id", "");
        info.scenarioNotify = store.getString("scenario_notify", "");
        // Fields not read here (country lists, storage pattern and checks, urlDefaultInfo,
        // endpointMnt, maxItems, lastUpdate, activeServer, supportS3Default) keep their defaults:
        // null, 0 or false.
        info.delayConfig = store.getString("delay_config_key", "");
        return info;
    }

    public String getServer() {
        return this.server;
    }

    /**
     * The only setter; every other value comes from the JSON or from newCommonInfo.
     */
    public void setServer(String server) {
        this.server = server;
    }

    public String getServerNtf() {
        return this.serverNtf;
    }

    public String getServerNtfV2() {
        return this.serverNtfV2;
    }

    public String getServerClt() {
        return this.serverClt;
    }

    /**
     * Never null.
     */
    public String getStorage() {
        return this.storage == null ? "" : this.storage;
    }

    public String getTypeAds() {
        return this.typeAds;
    }

    public String getSupportOpenWeb() {
        return this.supportOpenWeb;
    }

    public String getInterUnitId() {
        return this.interUnitId;
    }

    /**
     * Scenarios separated by ";", each a ","-separated list of times.
     */
    public String getScenarioNotify() {
        return this.scenarioNotify;
    }

    public String getDelayConfig() {
        return this.delayConfig;
    }

    /**
     * Empty when the config leaves the key out, like the storage and country-list getters below.
     */
    public String getCountryCodeURL() {
        return this.countryCodeURL == null ? "" : this.countryCodeURL;
    }

    /**
     * Never null.
     */
    public String getDelayCountries() {
        return this.delayCountries == null ? "" : this.delayCountries;
    }

    /**
     * Never null.
     */
    public String getIfbCountries() {
        return this.ifbCountries == null ? "" : this.ifbCountries;
    }

    public String getUrlDefaultInfo() {
        return this.urlDefaultInfo;
    }

    public String getOriginStoragePattern() {
        return this.originStoragePattern;
    }

    public String getUrlStorageFailed() {
        return this.urlStorageFailed;
    }

    public String getEndpointMnt() {
        return this.endpointMnt;
    }

    public String getCheckStorage() {
        return this.checkStorage;
    }

    public String getCheckServerList() {
        return this.checkServerList;
    }

    public int getAwaitSend() {
        return this.awaitSend;
    }

    public int getMaxListen() {
        return this.maxListen;
    }

    public int getAdCount() {
        return this.adCount;
    }

    public long getWaitingShowInter() {
        return this.waitingShowInter;
    }

    public int getMaxItems() {
        return this.maxItems;
    }

    /**
     * Never null; 0 when the config has no date.
     */
    public Long getLastUpdate() {
        return this.lastUpdate;
    }

    public boolean isSupportNative() {
        return this.supportNative;
    }

    public boolean isSupportInter() {
        return this.supportInter;
    }

    public boolean isSupportApplovin() {
        return this.supportApplovin;
    }

    public boolean isSupportIronsrc() {
        return this.supportIronsrc;
    }

    public boolean isLogPlay() {
        return this.logPlay;
    }

    public boolean isCheckServer() {
        return this.checkServer;
    }

    public boolean isPlayHandler() {
        return this.playHandler;
    }

    public boolean isKeepScreenOn() {
        return this.keepScreenOn;
    }

    public boolean isCoordinator() {
        return this.coordinator;
    }

    public boolean isActiveServer() {
        return this.activeServer;
    }

    public boolean isSupportS3Default() {
        return this.supportS3Default;
    }
}
