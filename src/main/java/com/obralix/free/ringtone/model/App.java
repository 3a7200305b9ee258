/*
 * Holds one entry of the more-apps list as read from JSON; only getName guards against null,
 * returning an empty string.
 */
package com.obralix.free.ringtone.model;

/**
 * An app of the more-apps list: its id, name and store or web link.
 */
public class App {
    private String id;
    private String name;
    private String url;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public String getUrl() {
        return this.url;
    }
}
