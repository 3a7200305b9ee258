package com.obralix.free.ringtone;

class ScenarioLabel extends AppConfig.ArgUrlRequest {
    ScenarioLabel(AppConfig cfg, String argUrl, String path) {
        cfg.super(argUrl);
        this.config = cfg;
        this.name = path;
    }

    @Override
    public String getUrl() {
        // Reads the domain from the current AppConfig instance at call time. The instance id comes
        // from cfg.
        AppConfig config = AppConfig.getInstance();
        return config.domain + String.format(format, new Object[]{this.name, config.langCountry, MainApplication.userId, RingtoneHelper.getInstanceId(this.config.getContext())});
    }

    final AppConfig config;
    final String name;
}
