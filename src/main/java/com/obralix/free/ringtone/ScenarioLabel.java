/*
 * URL request for one app id. getUrl fills the inherited format with the app id, the current
 * config's language-country, MainApplication.userId and an instance id from this config's context,
 * then prefixes the current config's domain.
 */
package com.obralix.free.ringtone;

class ScenarioLabel extends AppConfig.ArgUrlRequest {
    ScenarioLabel(AppConfig cfg, String argUrl, String appId) {
        cfg.super(argUrl);
        this.config = cfg;
        this.appId = appId;
    }

    @Override
    public String getUrl() {
        AppConfig instance = AppConfig.getInstance();
        return instance.domain + String.format(format, this.appId, instance.langCountry, MainApplication.userId, RingtoneHelper.getInstanceId(this.config.getContext()));
    }

    final AppConfig config;
    final String appId;
}
