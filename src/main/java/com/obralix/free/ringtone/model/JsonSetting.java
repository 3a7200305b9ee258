/*
 * Gson root object for both the config and the default data; getType supplies the type token, and
 * getServerInfo creates an empty list on demand so callers can iterate without a null check.
 */
package com.obralix.free.ringtone.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Top level of the config JSON ("commonInfo") and of the default data JSON ("serverInfo": one
 * entry per country).
 */
public class JsonSetting {
    private CommonInfo commonInfo;
    private List<Settings> serverInfo;

    public static Type getType() {
        return new TypeToken<JsonSetting>() {
        }.getType();
    }

    public CommonInfo getCommonInfo() {
        return this.commonInfo;
    }

    /**
     * Never null.
     */
    public List<Settings> getServerInfo() {
        if (this.serverInfo == null) {
            // The new list is stored in the field, so anything added through the returned list is
            // kept.
            this.serverInfo = new ArrayList<>();
        }
        return this.serverInfo;
    }
}
