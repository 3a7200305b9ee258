/*
 * Gson-mapped storage hint, parsed with getType; only getLang guards against null, so the other
 * getters return null when the JSON lacks the key.
 */
package com.obralix.free.ringtone.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Storage hint for the device's region: folderSupport (comma-separated keywords of the urls the
 * origin storage serves), the two storage roots and lang ("xx_CC").
 */
public class OriginStorage {
    private String folderSupport;
    private String storageNCVN;
    private String storageOrigin;
    private String lang;

    public static Type getType() {
        // An anonymous TypeToken subclass captures the type; for this non-generic class it is the
        // same as OriginStorage.class.
        return new TypeToken<OriginStorage>() {
        }.getType();
    }

    public String getFolderSupport() {
        return this.folderSupport;
    }

    public String getStorageNCVN() {
        return this.storageNCVN;
    }

    public String getStorageOrigin() {
        return this.storageOrigin;
    }

    /**
     * Never null.
     */
    public String getLang() {
        return this.lang == null ? "" : this.lang;
    }
}
