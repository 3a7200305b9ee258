/*
 * Loads the bundled JSON once, lazily and under the class lock, into static fields, then hands out
 * copies. load marks itself done even when the file parses to null, so empty content is not
 * retried. A thrown exception leaves loaded false, so the next call tries again. The ringtone
 * getters do not call load, so they return empty lists until something has loaded with a Context;
 * the notify getters do call it.
 */
package com.obralix.free.ringtone;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obralix.free.ringtone.model.Notify;
import com.obralix.free.ringtone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

/**
 * Built-in fallback data, read from the bundled assets/default_data.json: the top and new
 * ringtone lists, the search keywords, the collection notification template (its description has
 * "ABC" where the collection name goes) and the default notifications.
 */
public class DefaultRingtones {
    private static final String ASSET = "default_data.json";
    private static List<Ringtone> topRingtones = new ArrayList<>();
    private static List<Ringtone> newRingtones = new ArrayList<>();
    private static List<Ringtone> keywords = new ArrayList<>();
    private static Notify collectionNotify;
    private static List<Notify> defaultNotifies = new ArrayList<>();
    private static boolean loaded = false;

    /**
     * Shape of the data file.
     */
    private static class Data {
        List<Ringtone> top;
        @SerializedName("new")
        List<Ringtone> news;
        List<String> keywords;
        Notify collectionNotify;
        List<Notify> notifies;
    }

    public static synchronized void load(Context context) {
        // A null context returns without setting loaded, so a later call that has a context still
        // loads.
        if (loaded || context == null) {
            return;
        }
        try {
            // readStream closes the asset stream whether or not reading succeeds.
            Data data = new Gson().fromJson(RingtoneHelper.readStream(context.getAssets().open(ASSET)), Data.class);
            if (data != null) {
                topRingtones = online(data.top);
                newRingtones = online(data.news);
                List<Ringtone> words = new ArrayList<>();
                if (data.keywords != null) {
                    for (String keyword : data.keywords) {
                        // Each keyword is trimmed and wrapped in a Ringtone, so keywords share the
                        // ringtone list type. A null array entry throws here; the catch below
                        // handles it and leaves loaded false.
                        words.add(Ringtone.newRingtone("", keyword.trim(), ""));
                    }
                }
                keywords = words;
                collectionNotify = data.collectionNotify;
                // The parsed list is kept as is, and getDefaultNotifies copies each entry on the
                // way out.
                defaultNotifies = data.notifies == null ? new ArrayList<Notify>() : data.notifies;
            }
            loaded = true;
        } catch (Exception e) {
            RingtoneHelper.logException(e, "DefaultRingtones.load");
        }
    }

    private static List<Ringtone> online(List<Ringtone> list) {
        List<Ringtone> result = new ArrayList<>();
        if (list != null) {
            for (Ringtone ringtone : list) {
                result.add(ringtone.online(true));
            }
        }
        return result;
    }

    /**
     * Copies, so callers can change the items (status, file) without touching the defaults.
     */
    private static List<Ringtone> copy(List<Ringtone> list) {
        List<Ringtone> result = new ArrayList<>();
        for (Ringtone ringtone : list) {
            result.add(ringtone.clone());
        }
        return result;
    }

    public static synchronized List<Ringtone> getTopRingtones() {
        return copy(topRingtones);
    }

    public static synchronized List<Ringtone> getNewRingtones() {
        return copy(newRingtones);
    }

    public static synchronized List<Ringtone> getKeywords() {
        return copy(keywords);
    }

    /**
     * A copy of the collection notification template, or null when there is none.
     */
    public static synchronized Notify getCollectionNotify(Context context) {
        load(context);
        // The Notify copy constructor gives each caller its own object to change.
        return collectionNotify == null ? null : new Notify(collectionNotify);
    }

    /**
     * Copies of the default notifications; the caller may change them.
     */
    public static synchronized List<Notify> getDefaultNotifies(Context context) {
        load(context);
        List<Notify> result = new ArrayList<>();
        for (Notify notify : defaultNotifies) {
            result.add(new Notify(notify));
        }
        return result;
    }
}
