/*
 * Fetches origin storage settings from RingtoneRepository on a dedicated HandlerThread and applies
 * them to AppConfig. scheduleRequest posts a delayed PollTask, and it posts the fetch at once only
 * while storageStatus is 0. A completed fetch sets storageStatus to 1. restart sets it back to 0
 * and clears the paused, finished and requesting flags before scheduling again. releaseThread
 * quits the thread and drops the singleton once finished is set and no request is running, so a
 * later getInstance builds a new manager and thread.
 */
package com.obralix.free.ringtone;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.obralix.free.ringtone.model.OriginStorage;

public class OriginStorageManager {

    private static OriginStorageManager instance;
    private Handler storageHandler;
    HandlerThread storageThread;
    boolean paused = true;
    boolean finished = true;
    boolean requesting = false;
    /**
     * 0 means no fetch has completed since creation or restart; 1 means one has, whether or not it
     * succeeded.
     */
    private int storageStatus = 0;

    public static OriginStorageManager getInstance() {
        if (instance == null) {
            synchronized (OriginStorageManager.class) {
                instance = new OriginStorageManager();
            }
        }
        return instance;
    }

    private OriginStorageManager() {
        storageStatus = 0;
        storageThread = new HandlerThread("GetOriginStorageManager", Thread.MAX_PRIORITY);
        // The thread starts at once; getHandler can create the handler lazily because getLooper
        // waits until the started thread has its looper.
        storageThread.start();
    }

    private Handler getHandler() {
        if (storageHandler == null) {
            storageHandler = new Handler(storageThread.getLooper());
        }
        return storageHandler;
    }

    final void scheduleRequest() {
        // The setting is in seconds, e.g. the default 60 becomes a 60,000 ms delay before the
        // PollTask runs.
        long interval = SettingsStore.getInstance().getInt("storageInterval", 60) * 1000L;
        getHandler().postDelayed(new PollTask(this), interval);
        // The immediate fetch is skipped once a fetch has completed, until restart sets the status
        // back to 0.
        if (storageStatus == 0) {
            getHandler().post(new OriginStorageRunnable(this));
        }
    }

    private void releaseThread() {
        // The thread quits and the singleton is dropped only when finished and not mid-request.
        // After resume(), finished is false, so the thread stays.
        if (finished && !requesting) {
            if (storageThread != null) {
                storageThread.quit();
                storageHandler = null;
                storageThread = null;
            }
            instance = null;
        }
    }

    public void finish() {
        // Sets finished and paused; the thread is released now unless a request is running, in
        // which case requestOriginStorage releases it when the request ends.
        finished = true;
        pause();
        releaseThread();
    }

    public void pause() {
        paused = true;
    }

    public void requestOriginStorage() {
        try {
            // requesting stays true during the fetch, so a finish call in the meantime leaves the
            // thread alive.
            requesting = true;
            OriginStorage originStorage = RingtoneRepository.getOriginStorage();
            if (originStorage != null) {
                AppConfig config = AppConfig.getInstance();
                // Each value is applied only when present, so empty fields keep the current
                // AppConfig settings.
                if (!TextUtils.isEmpty(originStorage.getFolderSupport())) {
                    config.setFilter(originStorage.getFolderSupport());
                }

                if (!TextUtils.isEmpty(originStorage.getStorageNCVN()))
                    config.setNhacchuongStorage(originStorage.getStorageNCVN());
                if (!TextUtils.isEmpty(originStorage.getStorageOrigin()))
                    config.setOriginStorage(originStorage.getStorageOrigin());
                // The reported language replaces the configured one only when the configured
                // country contains "ot", the reported one does not, and it is longer than three
                // characters. The stored country is the text after the first three characters,
                // e.g. "ab_CD" stores "CD".
                if (config.getLangCountry().toLowerCase().contains("ot")
                        && !originStorage.getLang().toLowerCase().contains("ot")
                        && originStorage.getLang().length() > 3) {
                    config.setLangCountry(originStorage.getLang());
                    SettingsStore.getInstance().put("setting_country", originStorage.getLang().substring(3));
                }
            }
        } catch (Exception ex) {
            RingtoneHelper.logException(ex, "RequestOriginStorage failed");
        }
        // These lines run after the catch as well, so a failed fetch still clears requesting,
        // marks the status as done and gives releaseThread its chance.
        requesting = false;
        storageStatus = 1;
        releaseThread();
    }

    public void resume() {
        paused = finished = requesting = false;
    }

    public void restart() {
        storageStatus = 0;
        resume();
        scheduleRequest();
    }
}
