/*
 * Gson-mapped collection entry whose getters turn null into an empty string, because a JSON null
 * overwrites the field defaults.
 */
package com.obralix.free.ringtone.model;

import com.google.gson.Gson;

/**
 * A ringtone collection as the API lists it. toString() gives its JSON, so a List of collections
 * prints as a JSON array (stored as "collection_cache_data").
 */
public class Collection {
    private String id = "";
    private String name = "";
    private String hashtag = "";

    public Collection() {
    }

    public String getId() {
        return this.id == null ? "" : this.id;
    }

    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public String getHashtag() {
        return this.hashtag == null ? "" : this.hashtag;
    }

    @Override
    public String toString() {
        // A new Gson serializes the three fields each call; by Gson's default settings a null
        // field is left out of the JSON.
        return new Gson().toJson(this);
    }
}
