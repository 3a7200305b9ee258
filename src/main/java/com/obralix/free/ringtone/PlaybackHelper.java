/*
 * Lazily created singleton. The four event methods all go through record, which logs, builds a
 * query URL from the current endpoint and queues a TimestampUpdateTask followed by the GET on a
 * single-thread executor. With one thread, tasks run in queue order. record and stop share the
 * executor under the instance lock: stop lets queued work finish, and record creates a new
 * executor when needed.
 */
package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.Ringtone;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Playback telemetry: each event (a ringtone loaded into the player, a failed load, a set, a
 * complete listen) is logged and, when the config gives a monitoring endpoint
 * (CommonInfo.getEndpointMnt, kept as "endpoint_key"), sent there as a GET on a background thread:
 * endpoint?event=&lt;event&gt;&amp;id=&lt;ringtone id&gt;&amp;value=&lt;value&gt;&amp;country=&lt;country&gt;.
 * Each send first stamps the telemetry clock (TimestampUpdateTask).
 */
public class PlaybackHelper {
    private static PlaybackHelper instance;
    /**
     * Empty means events are only logged. It is read from settings at construction and replaced
     * later by setEndpoint.
     */
    private String endpoint = "";
    private ExecutorService executor;

    private PlaybackHelper() {
        SettingsStore store = SettingsStore.getInstance();
        if (store != null) {
            // If the store is missing at construction, the endpoint stays "" until setEndpoint
            // supplies one.
            endpoint = store.getStringOrEmpty("endpoint_key");
        }
    }

    public static synchronized PlaybackHelper getInstance() {
        if (instance == null) {
            instance = new PlaybackHelper();
        }
        return instance;
    }

    public synchronized void setEndpoint(String endpoint) {
        // null becomes "", so the blank check in record covers both cases.
        this.endpoint = endpoint == null ? "" : endpoint.trim();
    }

    /**
     * A ringtone was handed to the player; value is its last loading time in ms.
     */
    public void onRingtoneLoaded(Ringtone ringtone) {
        record("load", ringtone, String.valueOf(ringtone.getLoadingTime()));
    }

    /**
     * Loading failed (loading time -1).
     */
    public void onRingtoneFailed(Ringtone ringtone) {
        record("fail", ringtone, String.valueOf(ringtone.getLoadingTime()));
    }

    /**
     * A ringtone was set or downloaded; actionName is the target's, e.g. "SetPhoneRing".
     */
    public void reportSet(Ringtone ringtone, String actionName) {
        // A null actionName reaches the URL as the text "null", through String.valueOf in record.
        record("set", ringtone, actionName);
    }

    /**
     * A ringtone was listened to the end; value is the position reached in ms.
     */
    public void track(Ringtone ringtone) {
        record("play", ringtone, String.valueOf(ringtone.getCurrentPosition()));
    }

    /**
     * Events already queued are still sent; a later event starts a new sender.
     */
    public synchronized void stop() {
        // shutdown neither waits nor interrupts, so tasks already queued still run; nulling the
        // field makes the next record create a new executor.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private synchronized void record(String event, Ringtone ringtone, String value) {
        if (ringtone == null) {
            return;
        }
        RingtoneHelper.logMessage("playback " + event + " " + ringtone.getId() + " " + value);
        if (RingtoneHelper.isBlank(endpoint)) {
            return;
        }
        try {
            SettingsStore store = SettingsStore.getInstance();
            String country = store == null ? "" : store.getCountry();
            // The separator depends on whether the endpoint already has a query. For example,
            // endpoint "e?k=1", event "load", id 7, value "350" and country "" give
            // "e?k=1&event=load&id=7&value=350&country=".
            final String url = endpoint + (endpoint.contains("?") ? "&" : "?")
                    + "event=" + URLEncoder.encode(event, "UTF-8")
                    + "&id=" + URLEncoder.encode(String.valueOf(ringtone.getId()), "UTF-8")
                    + "&value=" + URLEncoder.encode(String.valueOf(value), "UTF-8")
                    + "&country=" + URLEncoder.encode(country, "UTF-8");
            // Created lazily, and again after stop has nulled it.
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            // Both tasks are queued inside this synchronized method on the same single thread, so
            // each timestamp task runs before its GET.
            executor.execute(new TimestampUpdateTask(this));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The reply of the GET is not read.
                    UrlLoader.downloadText(url, false);
                }
            });
        } catch (Exception e) {
            RingtoneHelper.logException(e, "PlaybackHelper");
        }
    }
}
