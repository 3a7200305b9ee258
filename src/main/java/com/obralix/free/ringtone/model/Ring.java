/*
 * Plain Gson target for one ringtone of a Settings entry; its getters return the parsed values, or
 * null when a key is missing.
 */
package com.obralix.free.ringtone.model;

/**
 * A ringtone of the default data: id, name and its path under the storage root.
 */
public class Ring {
    private String id;
    private String name;
    private String path;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }
}
