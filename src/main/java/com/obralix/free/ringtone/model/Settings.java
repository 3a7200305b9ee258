/*
 * Gson target for one serverInfo entry. pageId defaults to "0", and the getters guard against
 * null: a parsed entry without a country gives "", and one without ringtones gives an empty list
 * that is stored in the field.
 */
package com.obralix.free.ringtone.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Default data of one country: its page id and its ringtones. Country "ot" is the entry for every
 * other country.
 */
public class Settings {
    private String country;
    private String pageId = "0";
    private List<Ring> ringtones = new ArrayList<>();

    public Settings() {
    }

    /**
     * Builds an entry for the given country with no ringtones yet.
     */
    public Settings(String country) {
        this.country = country;
    }

    public String getCountry() {
        return this.country == null ? "" : this.country;
    }

    public String getPageId() {
        return this.pageId;
    }

    /**
     * Never null.
     */
    public List<Ring> getRingtones() {
        if (this.ringtones == null) {
            this.ringtones = new ArrayList<>();
        }
        return this.ringtones;
    }
}
