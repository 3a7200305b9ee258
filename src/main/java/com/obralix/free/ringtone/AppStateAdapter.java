/*
 * Gson type token for the AppConfig type that also keeps the AppConfig passed to its constructor.
 */
package com.obralix.free.ringtone;

class AppStateAdapter extends com.google.gson.reflect.TypeToken<AppConfig> {
    AppStateAdapter(AppConfig config) {
        super();
        this.config = config;
    }

    final AppConfig config;

}
