package com.obralix.free.ringtone;

/**
 * Receives a search query string; SearchFragment registers one with its host activity.
 */
public interface QueryListener {

    void setQuery(String query);
}
