package com.obralix.free.ringtone;

/**
 * Only keeps the config it was created with.
 */
class AppStateAdapter extends b.c.c.c.a_2<AppConfig> {
    AppStateAdapter(AppConfig config) {
        super();
        this.config = config;
    }

    final AppConfig config;

}
