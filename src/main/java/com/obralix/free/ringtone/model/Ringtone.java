/*
 * Ringtone model shared by the API lists, the stored caches and the player. The persistent fields
 * go out through Gson in toString and come back through Gson. The transient playback fields reset
 * to their defaults on any parse. Identity rests on id alone, so sets and list lookups treat a
 * downloaded copy and its online row as the same ringtone even when file, online or index differ.
 */
package com.obralix.free.ringtone.model;

import com.google.gson.Gson;

/**
 * A ringtone row as the API lists it (id, name, url, count), plus the app-side state the app keeps
 * with it: the local file, the online flag, the order index and the code set on download. These
 * fields survive toString(), which gives the Gson JSON stored in the settings sets
 * ("DEFAULT_ONLINE_CACHE_DATA", "cached_data_down") and passed as the "KeyRingtone" extra.
 * Playback state (status, duration, loading, position) is transient: a stored copy must not come
 * back as "playing".
 * Two ringtones are equal when their ids are equal.
 */
public class Ringtone implements Cloneable {
    /**
     * Defaults apply to new Ringtone() and to Gson parses that omit a key, but a JSON null still
     * overrides them; this is why getName and getFile guard against null.
     */
    private String id = "";
    private String name = "";
    /**
     * Path relative to the storage root; null for the "search_trends" heading row.
     */
    private String url = "";
    private String count = "0";
    /**
     * Local file path, "" when the ringtone is not stored on the device.
     */
    private String file = "";
    private boolean online = false;
    /**
     * Order in a stored set, which keeps no order itself.
     */
    private int index = 0;
    private String code = "";

    private transient String status = "";
    private transient int duration = 0;
    private transient int currentPosition = 0;
    private transient boolean loading = false;
    private transient long loadingStart = 0L;
    private transient long loadingTime = 0L;

    public Ringtone() {
    }

    /**
     * A row known by id, name and url is an online row until a file is attached.
     */
    public static Ringtone newRingtone(String id, String name, String url) {
        Ringtone ringtone = new Ringtone();
        ringtone.id = id;
        ringtone.name = name;
        ringtone.url = url;
        ringtone.online = true;
        return ringtone;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getCount() {
        return this.count;
    }

    public String getFile() {
        return this.file == null ? "" : this.file;
    }

    public Ringtone file(String file) {
        this.file = file;
        return this;
    }

    public boolean isOnline() {
        return this.online;
    }

    public Ringtone online(boolean online) {
        this.online = online;
        return this;
    }

    /**
     * Keyword and heading rows have no id; only rows with an id are ringtones.
     */
    public boolean isRingtone() {
        // Because of trim, a blank id such as "  " also counts as no id.
        return this.id != null && !this.id.trim().isEmpty();
    }

    public int getIndex() {
        return this.index;
    }

    public Ringtone setIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * Stable code of the ringtone, from its id and url, kept with the downloaded copy.
     */
    public Ringtone buildCode() {
        // String.valueOf turns a null id or url into "null", so a code is built without a
        // NullPointerException. For example, id "7" and url "a.mp3" give the source "7|a.mp3", and
        // its String.hashCode is stored as hex. Java specifies String.hashCode, so the same pair
        // gives the same code on every run.
        String source = String.valueOf(this.id) + "|" + String.valueOf(this.url);
        this.code = Integer.toHexString(source.hashCode());
        return this;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDuration() {
        return this.duration;
    }

    public Ringtone setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Loading true marks the start; loading false records the time taken since then.
     */
    public Ringtone setLoading(boolean loading) {
        // Passing true again restarts the timer. Passing false records a time only while a load is
        // in progress with a start time, so a stray false leaves the last loadingTime unchanged.
        if (loading) {
            this.loadingStart = System.currentTimeMillis();
        } else if (this.loading && this.loadingStart > 0L) {
            this.loadingTime = System.currentTimeMillis() - this.loadingStart;
        }
        this.loading = loading;
        return this;
    }

    /**
     * Milliseconds the last load took; -1 for a failed load.
     */
    public long getLoadingTime() {
        return this.loadingTime;
    }

    /**
     * Lets callers store -1 after a failed load; a later setLoading(false) would overwrite it only
     * if loading were still true.
     */
    public Ringtone setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
        return this;
    }

    @Override
    public Ringtone clone() {
        try {
            // Shallow copy: every field is a String or a primitive, so setters on the clone never
            // change the original.
            return (Ringtone) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached, because the class implements Cloneable; the JSON round trip would also
            // drop the transient playback fields.
            return new Gson().fromJson(toString(), Ringtone.class);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Ringtone)) {
            return false;
        }
        String other = ((Ringtone) o).id;
        // Two rows with null ids are equal, which matches hashCode returning 0 for both.
        return this.id == null ? other == null : this.id.equals(other);
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
