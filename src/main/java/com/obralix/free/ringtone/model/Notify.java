/*
 * Notification record that Gson reads from the API and from the bundled defaults, and that
 * toString writes back for storage. Setters return this, so a copy made with the copy constructor
 * can be adjusted in one chain. For example, time can be replaced with minutes while setTimeOrigin
 * keeps the original code. countries has a setter but no getter, yet still goes into the JSON
 * because Gson reads fields directly.
 */
package com.obralix.free.ringtone.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A notification as the API and the bundled defaults give it. time is minutes or a code ("30m",
 * "2h", "1d", "1w", "at9", "su".."sa"); timeOrigin keeps the code once time holds minutes.
 * objectId is "keysearch:&lt;key&gt;" or "moreapp:&lt;package&gt;". toString() gives the JSON
 * that getJsonType() reads back (the id is a JSON string).
 */
public class Notify {
    private String id;
    private String name;
    private String description;
    private String objectId;
    private String time;
    private String type;
    private String timeOrigin;
    private String countries;

    public Notify() {
    }

    /**
     * Field-by-field copy; the copy shares the String values, which cannot change, so a later
     * setter on either object leaves the other as it was.
     */
    public Notify(Notify other) {
        this.id = other.id;
        this.name = other.name;
        this.description = other.description;
        this.objectId = other.objectId;
        this.time = other.time;
        this.type = other.type;
        this.timeOrigin = other.timeOrigin;
        this.countries = other.countries;
    }

    /**
     * Type of one stored Notify: every caller parses a single JSON object ("storageNotifies"
     * entries, the "ntfJobInfo" job extra) and uses it as a Notify.
     */
    public static Type getJsonType() {
        return new TypeToken<Notify>() {
        }.getType();
    }

    public String getId() {
        return this.id;
    }

    /**
     * Every setter returns this so that calls can be chained.
     */
    public Notify setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public Notify setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public Notify setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public Notify setObjectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public String getTime() {
        return this.time;
    }

    public Notify setTime(String time) {
        this.time = time;
        return this;
    }

    public String getType() {
        return this.type;
    }

    public Notify setType(String type) {
        this.type = type;
        return this;
    }

    public String getTimeOrigin() {
        return this.timeOrigin;
    }

    public Notify setTimeOrigin(String timeOrigin) {
        this.timeOrigin = timeOrigin;
        return this;
    }

    public Notify setCountries(String countries) {
        this.countries = countries;
        return this;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
