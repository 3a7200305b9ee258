/*
 * Static state and helpers shared across the app. Settings-backed values follow one pattern: read
 * SettingsStore on first use, cache the value in a static field, write it back on change. The
 * ringtone lists are cached as null-or-list and handed out as new ArrayLists, so callers can add
 * and remove entries without changing the cache, though the Ringtone objects inside are shared.
 * resetCaches and deleteRingtone force a reread. Most methods return empty values when the store
 * is missing. Failures go through logException, which also sets lastError and reports to
 * Crashlytics.
 */
package com.obralix.free.ringtone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obralix.free.ringtone.model.Collection;
import com.obralix.free.ringtone.model.CommonInfo;
import com.obralix.free.ringtone.model.Ringtone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The app's static helper: logging, text and stream utilities, the package check, the lists kept
 * in settings (online defaults, downloads, collections), the daily set counter, the open counter,
 * the unlocked ringtones, ringtone files, fonts, the notification channel and the remote config.
 */
public class RingtoneHelper {
    private static final String TAG = "RingtoneHelper";
    /**
     * The app's own package; network access is refused in any other.
     */
    private static final String MAIN_PACKAGE = "com.obralix.free.ringtone";
    /**
     * These are the settings keys; a changed value would no longer find what is already stored
     * under the old one.
     */
    private static final String KEY_RINGTONE_COUNTER = "ringtone_set_counter";
    private static final String KEY_OPEN_COUNTER = "ringtone_open_counter";
    private static final String KEY_UNLOCKED = "unlocked_ringtones";
    private static final String KEY_INSTANCE_ID = "instance_id";

    /**
     * The last exception logged through logException; cleared by whoever handled it.
     */
    public static Exception lastError;
    /**
     * Server clock skew measured by UrlLoader: 0 not yet measured, 1 in sync, otherwise the
     * device's lead over the server in ms.
     */
    public static long clockSkew = 0L;
    public static String appId = "";
    /**
     * Set by initConfig when it is given a stream; until then it holds whatever other code
     * assigned.
     */
    public static CommonInfo commonInfo;
    /**
     * Caches of getOnlineRingtones and getDownloadedRingtones; null means "read the settings again".
     */
    public static List<Ringtone> onlineRingtones;
    public static List<Ringtone> downloadedRingtones;
    /**
     * Day key stored as "TODAY" for the daily reset of the set counter.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The stored "delay_config_key" value, read by loadDelayConfig.
     */
    public static String delayConfig = "";

    /**
     * Boxed so that null can mean "not read yet". After the first getter call they mirror the
     * stored values, and changes go through the increment and reset methods.
     */
    private static Integer ringtoneCounter;
    private static Integer openCounter;
    /**
     * Cached after the first getInstanceId call, so settings are read once per process.
     */
    private static String instanceId;
    /**
     * A failed font load returns a system face without caching it, so the next call tries the
     * asset again.
     */
    private static Typeface boldTypeface;
    private static Typeface regularTypeface;

    /**
     * Null or empty varargs give "", so log calls without tags still work. For example, join("a",
     * "b") gives "a b".
     */
    private static String join(String... parts) {
        if (parts == null || parts.length == 0) {
            return "";
        }
        return TextUtils.join(" ", parts);
    }

    public static void logException(Throwable e, String... tags) {
        // Only Exceptions are stored; an Error is logged and reported but leaves lastError
        // unchanged.
        if (e instanceof Exception) {
            lastError = (Exception) e;
        }
        Log.e(TAG, join(tags), e);
        // A null e still produces the log line, but nothing is sent to Crashlytics.
        if (e != null) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    public static void logMessage(String... messages) {
        Log.d(TAG, join(messages));
    }

    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, so "  " returns true.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return !isBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream inputStream) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 8 KB chunks until -1 and keeps the whole content in memory, so the text size
            // is bounded by available memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once at the end, so a multi-byte UTF-8 character split across two
            // chunks still decodes correctly.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // Closing in finally means the stream is released even when reading throws; the
            // exception still reaches the caller.
            inputStream.close();
        }
    }

    /**
     * True only when the context runs in the app's own package.
     */
    public static boolean isMainPackage(Context context) {
        return context != null && MAIN_PACKAGE.equals(context.getPackageName());
    }

    /**
     * The request-token part of the default-info URL: the server time in seconds (device time
     * corrected by the measured skew). Empty while the skew is not measured.
     */
    public static String getToken() {
        // An unmeasured skew returns "", so the URL simply lacks the timestamp parameter.
        if (clockSkew == 0L) {
            return "";
        }
        // 1 is the "in sync" marker, so nothing is subtracted. With a skew of 5000 at device time
        // 1000005000 ms, the result is (1000005000 - 5000) / 1000 = 1000000. A negative skew adds
        // time instead.
        long skew = clockSkew == 1L ? 0L : clockSkew;
        return "&timestamp=" + ((System.currentTimeMillis() - skew) / 1000L);
    }

    /**
     * Name of the remote-config value holding the given data ("configs", "default_data").
     */
    public static String getConfigKey(Context context, String name) {
        // Returns the name unchanged, so "configs" is looked up under the key "configs".
        return name;
    }

    /**
     * Loads the persisted counters, and a config when a stream is given (the same JSON the server
     * sends).
     */
    public static void initConfig(InputStream inputStream) {
        try {
            if (inputStream != null) {
                // A parse failure jumps to the catch, which also skips the counter reads below.
                // Those counters still load lazily on their first use.
                commonInfo = MainApplication.parseCommonInfo(readStream(inputStream));
            }
            // Only moves the counters' settings reads earlier; the getters would otherwise load
            // them on demand.
            getRingtoneCounter();
            getOpenCounter();
        } catch (Exception e) {
            logException(e, "initConfig");
        }
    }

    public static synchronized void loadDelayConfig() {
        SettingsStore store = SettingsStore.getInstance();
        if (store != null) {
            // When the store is missing, delayConfig keeps its previous value.
            delayConfig = store.getStringOrEmpty("delay_config_key");
        }
    }

    /**
     * Per-install id sent with every request: a random UUID stored on first use.
     */
    public static synchronized String getInstanceId(Context context) {
        if (instanceId == null) {
            SettingsStore store = SettingsStore.getInstance();
            if (store == null) {
                return "";
            }
            String stored = store.getStringOrEmpty(KEY_INSTANCE_ID);
            // Empty means no id has been stored yet, so one is generated and saved before it is
            // cached.
            if (stored.isEmpty()) {
                // A UUID without its four dashes is 32 hexadecimal characters.
                stored = UUID.randomUUID().toString().replace("-", "");
                store.put(KEY_INSTANCE_ID, stored);
            }
            instanceId = stored;
        }
        return instanceId;
    }

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26. Below that nothing is done.
        if (Build.VERSION.SDK_INT >= 26) {
            // Notifications must be posted with this same channel id to land in this channel.
            NotificationChannel channel = new NotificationChannel("newring2018_notify_channel", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Fetches the remote config; ConfigFetchListener applies it when the fetch succeeds.
     */
    public static void fetchRemoteConfig(Activity activity) {
        try {
            // Returns right after registering the listener. The config is applied later, from
            // ConfigFetchListener, not before this method returns.
            com.google.firebase.remoteconfig.a_2 remoteConfig = com.google.firebase.remoteconfig.a_2.e();
            remoteConfig.b().a(new ConfigFetchListener(remoteConfig, activity));
        } catch (Exception e) {
            logException(e, "fetchRemoteConfig");
        }
    }

    /**
     * Picks the fastest storage and API hosts (ServerSelectTask) on a background thread.
     */
    public static void startWorker() {
        // Each call starts a new unpooled thread, so calling it twice runs two selections.
        new Thread(new ServerSelectTask()).start();
    }

    /**
     * Host list of a country from a spec "VN:host1,host2;TH:host3;OT:host4": entries split on
     * ";", country and hosts on the first ":", hosts on ",". With no entry for the country the
     * "OT" entry is used; a blank spec or no match gives an empty list.
     */
    public static List<String> findRegionValues(String countryUpper, String spec) {
        // For example, with spec "VN:h1,h2;TH:h3;OT:h4", country "TH" finds "h3" and gives [h3].
        // "JP" finds no entry and uses the OT hosts, giving [h4].
        List<String> values = new ArrayList<>();
        if (isBlank(spec)) {
            return values;
        }
        String fallback = null;
        String found = null;
        for (String entry : spec.split(";")) {
            int colon = entry.indexOf(':');
            // Skips entries without a colon, and entries whose country part is empty (a leading
            // colon).
            if (colon <= 0) {
                continue;
            }
            String country = entry.substring(0, colon).trim();
            String hosts = entry.substring(colon + 1);
            // Case is ignored, so "th" in the spec matches "TH". The loop stops at the first
            // match, so later duplicates of that country are never read.
            if (country.equalsIgnoreCase(countryUpper)) {
                found = hosts;
                break;
            }
            // A later OT entry overwrites an earlier one, so the last OT seen before any match is
            // the one used.
            if (country.equalsIgnoreCase("OT")) {
                fallback = hosts;
            }
        }
        String hosts = found != null ? found : fallback;
        if (hosts != null) {
            // Empty pieces such as the middle of "h1,,h2" are dropped, and each host is trimmed.
            for (String host : hosts.split(",")) {
                if (!isBlank(host)) {
                    values.add(host.trim());
                }
            }
        }
        return values;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Only the class name is compared, not the package of the running component.
            if (info.service != null && serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void resetCaches() {
        // The next list getter rereads settings.
        onlineRingtones = null;
        downloadedRingtones = null;
    }

    /**
     * Parses a settings set of Ringtone JSON, ordered by index (the set keeps no order).
     */
    private static List<Ringtone> readRingtoneSet(String key) {
        List<Ringtone> list = new ArrayList<>();
        SettingsStore store = SettingsStore.getInstance();
        if (store == null) {
            return list;
        }
        Gson gson = new Gson();
        // The stored set has no order. A malformed entry is logged and skipped, so one bad entry
        // does not lose the rest.
        for (String json : store.getStringSet(key)) {
            try {
                Ringtone ringtone = gson.fromJson(json, Ringtone.class);
                if (ringtone != null) {
                    list.add(ringtone);
                }
            } catch (Exception e) {
                logException(e, "readRingtoneSet", key);
            }
        }
        // Collections.sort is stable, so entries with equal indexes keep the set's iteration
        // order, which is itself unspecified.
        Collections.sort(list, new Comparator<Ringtone>() {
            @Override
            public int compare(Ringtone r1, Ringtone r2) {
                return Integer.compare(r1.getIndex(), r2.getIndex());
            }
        });
        // One entry per id (a ringtone downloaded twice is stored twice): the first in order stays.
        List<Ringtone> unique = new ArrayList<>();
        for (Ringtone ringtone : list) {
            if (!unique.contains(ringtone)) {
                unique.add(ringtone);
            }
        }
        return unique;
    }

    /**
     * The default online ringtones of the config ("DEFAULT_ONLINE_CACHE_DATA").
     */
    public static synchronized List<Ringtone> getOnlineRingtones(Context context) {
        if (onlineRingtones == null) {
            // online(true) changes the parsed objects themselves, so every cached entry is flagged
            // online.
            List<Ringtone> list = readRingtoneSet("DEFAULT_ONLINE_CACHE_DATA");
            for (Ringtone ringtone : list) {
                ringtone.online(true);
            }
            onlineRingtones = list;
        }
        return new ArrayList<>(onlineRingtones);
    }

    /**
     * The downloaded ringtones ("cached_data_down"), in download order.
     */
    public static synchronized List<Ringtone> getDownloadedRingtones() {
        if (downloadedRingtones == null) {
            List<Ringtone> list = readRingtoneSet("cached_data_down");
            for (Ringtone ringtone : list) {
                ringtone.online(false);
            }
            downloadedRingtones = list;
        }
        return new ArrayList<>(downloadedRingtones);
    }

    /**
     * The ringtones on hand without a request: the downloaded ones, then the default online ones.
     */
    public static List<Ringtone> getDefaultRingtones(Context context) {
        // The downloaded list is a fresh copy, so appending here does not grow its cache.
        // Downloads come first, so a ringtone that is both downloaded and a default appears once,
        // as its downloaded entry.
        List<Ringtone> list = getDownloadedRingtones();
        for (Ringtone ringtone : getOnlineRingtones(context)) {
            if (!list.contains(ringtone)) {
                list.add(ringtone);
            }
        }
        return list;
    }

    /**
     * Marks the listed ringtones that are downloaded: their file, and offline.
     */
    public static void syncDownloadedFiles(List<Ringtone> list) {
        if (list == null) {
            return;
        }
        List<Ringtone> downloaded = getDownloadedRingtones();
        for (Ringtone ringtone : list) {
            // Null entries and entries whose isRingtone is false are left untouched.
            if (ringtone == null || !ringtone.isRingtone()) {
                continue;
            }
            // indexOf matches through Ringtone.equals. A match copies the stored file path onto
            // the caller's own object and sets it offline.
            int i = downloaded.indexOf(ringtone);
            if (i >= 0) {
                ringtone.file(downloaded.get(i).getFile()).online(false);
            }
        }
    }

    /**
     * The collections cached by StartActivity ("collection_cache_data"), else the repository's.
     */
    public static List<Collection> getCollections() {
        List<Collection> list = new ArrayList<>();
        try {
            SettingsStore store = SettingsStore.getInstance();
            // A missing store or an empty setting both lead to the repository fallback.
            String json = store == null ? "" : store.getStringOrEmpty("collection_cache_data");
            if (!isBlank(json)) {
                // The TypeToken carries the generic List<Collection> type, which is erased at
                // runtime. Without it Gson would not know to build Collection objects.
                List<Collection> parsed = new Gson().fromJson(json, new TypeToken<List<Collection>>() {
                }.getType());
                if (parsed != null) {
                    list.addAll(parsed);
                }
            }
        } catch (Exception e) {
            logException(e, "getCollections");
        }
        // The repository is used whenever nothing came from the cache, including a parse failure
        // or an empty JSON array.
        if (list.isEmpty()) {
            list.addAll(RingtoneRepository.getCollections(false));
        }
        return list;
    }

    /**
     * Deletes a downloaded file, its MediaStore row and its "cached_data_down" entry, then calls
     * back.
     */
    public static void deleteRingtone(Context context, String file, DeleteCallback callback) {
        // A blank path skips all deletion but still clears the cache and calls back.
        if (!isBlank(file)) {
            try {
                File f = new File(file);
                // A failed file delete is only logged; the MediaStore row and the settings entry
                // are still removed.
                if (f.exists() && !f.delete()) {
                    logMessage("deleteRingtone: cannot delete " + file);
                }
                Uri table = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
                if (table != null) {
                    // Removes the audio rows whose DATA column equals the absolute path, passed as
                    // a selection argument.
                    context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{f.getAbsolutePath()});
                }
            } catch (Exception e) {
                logException(e, "deleteRingtone");
            }
            try {
                SettingsStore store = SettingsStore.getInstance();
                // The set is rebuilt from every entry whose file differs, so all stored entries
                // for this file go, duplicates included. JSON that fails to parse is kept, because
                // its ringtone stays null.
                Set<String> kept = new HashSet<>();
                Gson gson = new Gson();
                for (String json : store.getStringSet("cached_data_down")) {
                    Ringtone ringtone = null;
                    try {
                        ringtone = gson.fromJson(json, Ringtone.class);
                    } catch (Exception e) {
                        logException(e, "deleteRingtone");
                    }
                    if (ringtone == null || !file.equals(ringtone.getFile())) {
                        kept.add(json);
                    }
                }
                store.putStringSet("cached_data_down", kept);
            } catch (Exception e) {
                logException(e, "deleteRingtone");
            }
        }
        // Cleared even when a step failed, so the next read reflects whatever settings now hold.
        downloadedRingtones = null;
        if (callback != null) {
            // Runs on the caller's thread, after all deletion steps have finished.
            callback.onDeleted();
        }
    }

    /**
     * The ringtone's file for the target: the stored file of an offline ringtone, else the mp3
     * downloaded into the target's folder (e.g. "Ringtones", "notifications", "alarms", "Download")
     * of the shared external storage. Null when the folder can't be written or the download fails.
     * Downloads block: call it off the main thread for online ringtones.
     */
    public static File resolveRingtoneFile(Context context, Ringtone ringtone, RingtoneTarget target) {
        // An offline ringtone whose stored file still exists is returned as is. If that file is
        // gone, the code falls through and downloads it again.
        if (!ringtone.isOnline() && !isBlank(ringtone.getFile())) {
            File stored = new File(ringtone.getFile());
            if (stored.exists()) {
                return stored;
            }
        }
        if (isBlank(ringtone.getUrl())) {
            return null;
        }
        // getCategoryName names the public folder. It is created when missing, and null is
        // returned when it cannot be created or written.
        File dir = Environment.getExternalStoragePublicDirectory(target.getCategoryName());
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite()) {
            return null;
        }
        // Keeps letters, digits, space, underscore, dot and hyphen. The name "Love/Song #1" with
        // id 42 becomes "LoveSong 1_42.mp3", and a name made only of symbols becomes
        // "ringtone_42.mp3".
        String base = ringtone.getName().replaceAll("[^\\p{L}\\p{N} _.-]", "").trim();
        String fileName = (base.isEmpty() ? "ringtone" : base) + "_" + ringtone.getId() + ".mp3";
        File file = new File(dir, fileName);
        // A non-empty file already in the folder is reused without downloading.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        // The request URL comes from the command factory's forId on ringtone.getUrl, not from the
        // URL string itself.
        try {
            in = UrlLoader.getStream(AppConfig.getInstance().newCommandFactory().forId(ringtone.getUrl()).getUrl());
            if (in != null) {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                // Success needs a non-empty file. A null stream leaves done false.
                done = file.length() > 0;
            }
        } catch (Exception e) {
            logException(e, "resolveRingtoneFile", ringtone.getUrl());
        } finally {
            // Both streams are closed in finally, whether or not the copy succeeded.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                logException(e, "resolveRingtoneFile");
            }
        }
        // A failed or empty download is deleted, so the existence check above does not reuse it
        // next time.
        if (!done) {
            if (file.exists()) {
                file.delete();
            }
            return null;
        }
        return file;
    }

    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null) {
            try {
                // Cached after the first successful load.
                boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/UTMHelveBold_1.ttf");
            } catch (Exception e) {
                logException(e, "getBoldTypeface");
                return Typeface.DEFAULT_BOLD;
            }
        }
        return boldTypeface;
    }

    public static Typeface getRegularTypeface() {
        if (regularTypeface == null) {
            try {
                // Uses the application instance's assets, so this method needs no Context
                // parameter.
                regularTypeface = Typeface.createFromAsset(MainApplication.getInstance().getAssets(), "fonts/UTMHelve_1.ttf");
            } catch (Exception e) {
                logException(e, "getRegularTypeface");
                return Typeface.DEFAULT;
            }
        }
        return regularTypeface;
    }

    // Ringtones set today; reset when the day changes (StartActivity, onActivityResumed).
    public static synchronized int getRingtoneCounter() {
        if (ringtoneCounter == null) {
            SettingsStore store = SettingsStore.getInstance();
            // A missing store gives 0. That 0 is cached, so later calls keep it even once the
            // store exists.
            ringtoneCounter = store == null ? 0 : store.getInt(KEY_RINGTONE_COUNTER, 0);
        }
        return ringtoneCounter;
    }

    public static synchronized void incrementRingtoneCounter() {
        // For example, a stored 2 becomes 3 in memory and 3 is written back.
        ringtoneCounter = getRingtoneCounter() + 1;
        syncRingtoneCounter();
    }

    public static synchronized void resetRingtoneCounter() {
        ringtoneCounter = 0;
        syncRingtoneCounter();
    }

    /**
     * Writes the counter held in memory to settings.
     */
    public static synchronized void syncRingtoneCounter() {
        SettingsStore store = SettingsStore.getInstance();
        if (store != null) {
            // Writes the in-memory value under the same class lock that the increment and reset
            // methods hold.
            store.put(KEY_RINGTONE_COUNTER, getRingtoneCounter());
        }
    }

    /**
     * On a new day ("TODAY" differs) the set counter starts again, as at app start.
     */
    public static void onActivityResumed() {
        try {
            SettingsStore store = SettingsStore.getInstance();
            // Compares yyyy-MM-dd strings in the device's default time zone. Locale.US keeps the
            // digits ASCII.
            String today = dateFormat.format(new java.util.Date());
            // On first run the stored value is "", which differs from today, so TODAY is written
            // and the counter is reset to 0.
            if (store != null && !today.equals(store.getStringOrEmpty("TODAY"))) {
                store.put("TODAY", today);
                resetRingtoneCounter();
            }
        } catch (Exception e) {
            logException(e, "onActivityResumed");
        }
    }

    // Ringtones played in the lists.
    public static synchronized int getOpenCounter() {
        if (openCounter == null) {
            SettingsStore store = SettingsStore.getInstance();
            openCounter = store == null ? 0 : store.getInt(KEY_OPEN_COUNTER, 0);
        }
        return openCounter;
    }

    public static synchronized void incrementOpenCounter() {
        openCounter = getOpenCounter() + 1;
        // Unlike the set counter, this one writes to settings directly, without a separate sync
        // method.
        SettingsStore store = SettingsStore.getInstance();
        if (store != null) {
            store.put(KEY_OPEN_COUNTER, openCounter);
        }
    }

    /**
     * Ringtones unlocked by a reward or already set, kept as Ringtone JSON; contains() matches by
     * id.
     */
    public static synchronized List<Ringtone> getUnlockedRingtones(Context context) {
        // Parsed fresh on every call, not cached; it is sorted by index and deduplicated as in
        // readRingtoneSet.
        return readRingtoneSet(KEY_UNLOCKED);
    }

    public static synchronized void addUnlockedRingtone(Context context, Ringtone ringtone) {
        // Null and non-ringtone entries are ignored.
        if (ringtone == null || !ringtone.isRingtone()) {
            return;
        }
        SettingsStore store = SettingsStore.getInstance();
        Set<String> set = store.getStringSet(KEY_UNLOCKED);
        // The stored entry is ringtone.toString(), which readRingtoneSet parses back with Gson.
        // toString must therefore produce Ringtone JSON. A ringtone already present is not stored
        // again.
        if (!getUnlockedRingtones(context).contains(ringtone)) {
            set.add(ringtone.toString());
            store.putStringSet(KEY_UNLOCKED, set);
        }
    }
}
