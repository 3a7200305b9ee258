/*
 * Settings access over one private SharedPreferences file, reached through a singleton that init
 * creates or that getInstance builds lazily from the application context. Typed getters read
 * straight from the preferences, while several flags are read once into Boolean fields and
 * memoized. reset clears some of those fields so the next read goes back to the preferences.
 * Writes go through put, which picks the editor method by the value's runtime type and commits
 * synchronously.
 */
package com.obralix.free.ringtone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Manager class for app settings.
 */
public class SettingsStore {
    /**
     * getInstance returns null while no instance exists and the application instance is not yet
     * available.
     */
    public static SettingsStore instance;

    /**
     * Static, so the alternation in toggleRandomFlag is shared across instances.
     */
    private static boolean toggleFlag;
    /**
     * "OT" marks the country as not resolved yet; getCountry replaces it.
     */
    private String country = "OT";
    private String styleAds = null;
    private Boolean supportInter = null;
    private Boolean supportAppLovin = null;
    private Boolean logPlay = null;
    private Boolean playHandler = null;
    private Boolean fullData = null;
    private Boolean supportIronsrc = null;
    private Boolean keepScreenOn = null;
    private Boolean onNotify = null;
    private Boolean repeatAskViewDownloaded = null;
    private SharedPreferences prefs;

    /**
     * Private mode keeps the file accessible only to this app.
     */
    private SettingsStore(Context context) {
        this.prefs = context.getSharedPreferences("newringtonefree_dev11_pref", Context.MODE_PRIVATE);
    }

    public static SettingsStore init(Context context) {
        instance = new SettingsStore(context);
        return instance;
    }

    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = init(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SharedPreferences.Editor editor() {
        return prefs.edit();
    }

    public int getInt(String name, int defaultValue) {
        return prefs.getInt(name, defaultValue);
    }

    public long getLong(String name, Long defaultValue) {
        return prefs.getLong(name, defaultValue);
    }

    /**
     * To reset some cache value in the next retrieving setting time.
     */
    public SettingsStore reset() {
        styleAds = null;
        supportInter = null;
        logPlay = null;
        supportIronsrc = null;

        fullData = null;
        repeatAskViewDownloaded = null;
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    public SettingsStore put(String key, Object value) {
        // The in-memory country is updated too, so getCountry sees the new value without reading
        // preferences.
        if ("setting_country".equals(key)) {
            setCountry(String.valueOf(value));
        }
        SharedPreferences.Editor editor = editor();
        // Null removes the key; a value of any other type, such as Double, writes nothing, though
        // the commit still runs.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
        return this;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Set<String> getStringSetOrDefault(String key, Set<String> defaultValue) {
        // The set is copied, so callers can change the result without touching the preference's
        // own set.
        return new HashSet<>(prefs.getStringSet(key, defaultValue));
    }

    public void setBoolean(String key, Boolean value) {
        put(key, value);
    }

    public boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public SettingsStore putStringSet(String label, Set<String> value) {
        editor().putStringSet(label, value).commit();
        return this;
    }

    public String getStyleAds() {
        if (styleAds == null)
            styleAds = this.getString("STYLE_ADS", "random");
        return styleAds;
    }

    public String getStringOrEmpty(String key) {
        return getString(key, "");
    }

    /**
     * Get country string
     *
     * @return country string
     */
    public synchronized String getCountry() {
        // While the country is "OT", each call reads the stored setting, defaulting to the
        // detected country code; a stored "OT" keeps it reading again on every call.
        if ("OT".equalsIgnoreCase(this.country))
            this.country = getString("setting_country", MainApplication.detectCountryCode());
        return this.country;
    }

    public Set<String> getStringSet(String key) {
        return getStringSetOrDefault(key, new HashSet<>());
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Get server (storage) string
     *
     * @return server string
     */
    public String getServer() {
        // The stored server is used only when full data is on; otherwise the search storage key is
        // always returned.
        if (isFullData())
            return getString("setting_server", AppConfig.searchStorageKey);
        else
            return AppConfig.searchStorageKey;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public boolean isFullData() {
        if (fullData == null) {
            // Reads key "getfulldata", defaulting to false; the value stays memoized until reset.
            fullData = getFlag("getfulldata");
        }
        return fullData;
    }

    /**
     * Load keep screen on flag.
     */
    public synchronized boolean isKeepScreenOn() {
        if (keepScreenOn == null) {
            keepScreenOn = getFlag("keep_screen_on");
        }
        return keepScreenOn;
    }

    /**
     * Load log play flag.
     */
    public synchronized boolean isLogPlay() {
        if (logPlay == null) {
            logPlay = getFlag("log_play");
        }
        return logPlay;
    }

    /**
     * Load play handler flag.
     */
    public boolean isPlayHandler() {
        if (playHandler == null) {
            // Defaults to true when unset, unlike the getFlag-based flags, which default to false.
            playHandler = getBoolean("play_handler", true);
        }
        return playHandler;
    }

    /**
     * Get whether to keep asking to view a downloaded ringtone.
     */
    public Boolean isRepeatAskViewDownloaded() {
        if (repeatAskViewDownloaded == null) {
            repeatAskViewDownloaded = getBoolean("repeat_ask_view_downloaded_ringtone", true);
        }
        return repeatAskViewDownloaded;
    }

    /**
     * If styles ads is: random then toggle flag.
     * If styles ads is: only_admob or admob_validate then true.
     * Other is false.
     */
    public boolean toggleRandomFlag() {
        // With "random", calls alternate true, false, true, starting from true because the flag
        // starts false. styleAds is already filled by getStyleAds by the time the else branch
        // reads it.
        if (getStyleAds().equals("random")) {
            toggleFlag = !toggleFlag;
        } else {
            toggleFlag = styleAds.equals("only_admob") || styleAds.equals("admob_validate");
        }
        return toggleFlag;
    }

    public boolean isOnNotify() {
        if (onNotify == null) {
            onNotify = getBoolean("on_notify", true);
        }
        return onNotify;
    }

    /**
     * Load supported app lovin flag.
     */
    public boolean isSupportAppLovin() {
        if (supportAppLovin == null) {
            supportAppLovin = getFlag("support_app_lovin");
        }
        return supportAppLovin;
    }

    /**
     * Load supported interstial flag.
     */
    public boolean isSupportInter() {
        if (supportInter == null) {
            supportInter = getFlag("supportInter");
        }
        return supportInter;
    }

    /**
     * Stop asking repeatedly to view the downloaded ringtone.
     */
    public void disableRepeatAsk() {
        // Updates the memoized value and persists it, so this instance and later ones both stop
        // asking.
        repeatAskViewDownloaded = false;
        setBoolean("repeat_ask_view_downloaded_ringtone", repeatAskViewDownloaded);
    }

    /**
     * Load supported Irronsource flag.
     */
    public boolean isSupportIronsrc() {
        if (supportIronsrc == null) {
            supportIronsrc = getFlag("supportIronsrc");
        }
        return supportIronsrc;
    }
}
