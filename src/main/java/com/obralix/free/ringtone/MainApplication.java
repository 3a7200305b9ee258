/*
 * Loads the app's remote configuration at startup and turns it into shared state. onCreate sets up
 * the singletons and starts ConfigLoadTask, whose background step calls reloadConfig.
 * loadCommonInfo fetches config JSON from a primary URL, a regional URL or a value stored under
 * the "configs" key, and parseConfig turns it into a CommonInfo and copies its overrides into
 * AppConfig, RingtoneRepository, SettingsStore and PlaybackHelper. applyDefaultConfig then
 * resolves the country, sets flags in SettingsStore and, when the cache needs it, downloads the
 * default ringtone list for that country. onPostExecute then starts a FullDataTimer or clears the
 * online ringtone list.
 */
package com.obralix.free.ringtone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.obralix.free.ringtone.model.CommonInfo;
import com.obralix.free.ringtone.model.JsonSetting;
import com.obralix.free.ringtone.model.Ring;
import com.obralix.free.ringtone.model.Ringtone;
import com.obralix.free.ringtone.model.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MainApplication extends android.support.multidex.MultiDexApplication {
    public static String versionName = "_1.1.9";

    private static MainApplication instance;
    /**
     * language_COUNTRY pairs scanned in order by detectCountryCode; only the part after the
     * underscore is returned.
     */
    private static final List<String> languages = Arrays.asList(
            "ar_SA,az_AZ,bg_BG,cs_CZ,da_DK,de_DE,el_GR,es_ES,fa_IR,fi_FI,fr_FR,hr_HR,hu_HU,in_ID,it_IT,iw_IL,ja_JP,ko_KR,lt_LT,lv_LV,mr_IN,ms_MY,nl_NL,pl_PL,pt_BR,ro_RO,ru_RU,sk_SK,sr_RS,sv_SE,th_TH,tr_TR,uk_UA,vi_VN,zh_TW,cn_TW,hk_TW".split(",")
    );
    /**
     * Replaced in onCreate by the device's Android ID plus "_sdk" and the API level, for example
     * an ID followed by "_sdk28".
     */
    public static String userId = "08A3885D9463AE365B56C859AF40041A";
    /**
     * When true, applyDefaultConfig reloads the default ringtone list even if
     * DEFAULT_ONLINE_CACHE_DATA already holds entries.
     */
    private boolean forceRefresh = false;

    /**
     * Tries the config sources in order and returns the first CommonInfo it gets. When none gives
     * one, it logs RequestAllConfigFailed and builds a default from SettingsStore. A given
     * inputStream has its first line read and dropped, and is closed before any fetch.
     */
    private static synchronized CommonInfo loadCommonInfo(MainApplication mainApplication, InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                bufferedReader.readLine();
            } catch (IOException e) {
                RingtoneHelper.logException(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    RingtoneHelper.logException(e2, "Exception");
                }
            }
        }
        SettingsStore instance = SettingsStore.getInstance();
        try {
            // Country lookup without locale fallback, so an unresolved country stays "OT"; here
            // the result only picks the storage region.
            String resolved = resolveCountryCodeWithLookup(AppConfig.countryCodeUrl, instance.getCountry(), false);
            String config = fetchText(AppConfig.configUrl);
            // fetchText turns null, blank and failing replies into "", so an empty string means
            // the primary fetch gave nothing. A reply containing "firebase" takes the same
            // fallback path.
            if (config.isEmpty() || config.contains("firebase")) {
                AnalyticsTracker.getInstance().logEvent("RequestFirebaseConfigFailed", 1);
                // Second source is the same config on a regional mirror; for example, country "DE"
                // rewrites /configstorage/ to /configstorageeu/.
                String regionalConfig = fetchText(rewriteStorageRegion(resolved, AppConfig.regionalConfigUrl));
                if (!regionalConfig.isEmpty()) {
                    return parseCommonInfo(regionalConfig);
                }
                // Third source is the text stored under the key that getConfigKey builds for
                // "configs".
                String cachedConfig = com.google.firebase.remoteconfig.a_2.e().a(RingtoneHelper.getConfigKey(mainApplication.getApplicationContext(), "configs"));
                // HTML-escaped quotes are turned back into real quotes before parsing. This
                // escaped form is used only while full data is off; otherwise the method falls
                // through to the default.
                if (cachedConfig.contains("&quot;")) {
                    if (!instance.isFullData()) {
                        return parseCommonInfo(cachedConfig.replace("&quot;", "\""));
                    }
                } else if (!cachedConfig.isEmpty()) {
                    return parseCommonInfo(cachedConfig);
                }
            } else {
                // parseCommonInfo returns a default CommonInfo itself when parsing fails, so a bad
                // parse here does not log RequestAllConfigFailed.
                return parseCommonInfo(config);
            }
        } catch (Exception e3) {
            RingtoneHelper.logException(e3, "MainApplication");
        }
        AnalyticsTracker.getInstance().logEvent("RequestAllConfigFailed", 1);
        return CommonInfo.newCommonInfo(instance);
    }

    public static CommonInfo parseCommonInfo(String json) {
        return parseConfig(json, null);
    }

    /**
     * Parses the JSON into a JsonSetting, saves its CommonInfo through ServerConfigSaver and
     * copies each override that is set into shared state. Blank strings and a maxItems of zero or
     * less leave the existing values. Any exception, such as malformed JSON, yields
     * CommonInfo.newCommonInfo from SettingsStore instead.
     */
    private static synchronized CommonInfo parseConfig(String json, InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                bufferedReader.readLine();
            } catch (IOException e) {
                RingtoneHelper.logException(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    RingtoneHelper.logException(e2, "Exception");
                }
            }
        }
        try {
            CommonInfo commonInfo = ((JsonSetting) new com.google.gson.Gson().fromJson(json, JsonSetting.getType())).getCommonInfo();
            ServerConfigSaver.saveServerConfig(commonInfo);
            if (!TextUtils.isEmpty(commonInfo.getOriginStoragePattern())) {
                AppConfig.originStoragePattern = commonInfo.getOriginStoragePattern();
            }
            if (!TextUtils.isEmpty(commonInfo.getUrlStorageFailed())) {
                AppConfig.storageFailedUrl = commonInfo.getUrlStorageFailed();
            }
            if (commonInfo.getMaxItems() > 0) {
                RingtoneRepository.maxListSize = commonInfo.getMaxItems();
            }
            // The endpoint is both stored under "endpoint_key" and handed to PlaybackHelper.
            if (!TextUtils.isEmpty(commonInfo.getEndpointMnt())) {
                SettingsStore.getInstance().put("endpoint_key", commonInfo.getEndpointMnt());
                PlaybackHelper.getInstance().setEndpoint(commonInfo.getEndpointMnt());
            }
            return commonInfo;
        } catch (Exception e3) {
            RingtoneHelper.logException(e3, "MainApplication");
            return CommonInfo.newCommonInfo(SettingsStore.getInstance());
        }
    }

    /**
     * Maps the default locale's language to a country through the languages list, stores it with
     * setCountry and returns it. For example, language "de" matches "de_DE", and removing "de_"
     * leaves "DE". The first entry starting with the language wins, and a language with no entry
     * returns "OT" without storing anything.
     */
    public static String detectCountryCode() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        for (String entry : languages) {
            if (entry.startsWith(language)) {
                String country = entry.replace(language + "_", "");
                SettingsStore.getInstance().setCountry(country);
                return country;
            }
        }
        return "OT";
    }

    private static String resolveCountryCode(String url, String country) {
        return resolveCountryCodeWithLookup(url, country, true);
    }

    /**
     * The lookup runs only when the country is still "OT" and a URL is given. A reply is stored
     * under "setting_country" only if it is exactly two letters after trimming and upper-casing.
     * With detectOnFailure true, other replies fall back to locale detection; with it false,
     * country is returned.
     */
    private static String resolveCountryCodeWithLookup(String url, String country, boolean detectOnFailure) {
        if ("OT".equalsIgnoreCase(country) && !url.isEmpty()) {
            try {
                // The request appends the locale language, for example url plus "?lang=fr".
                String reply = UrlLoader.fetchText(url.concat("?lang=").concat(Locale.getDefault().getLanguage()));
                if (reply != null) {
                    String code = reply.trim().toUpperCase();
                    if (code.length() == 2) {
                        SettingsStore.getInstance().put("setting_country", code);
                        return code;
                    }
                }
                if (detectOnFailure) {
                    return detectCountryCode();
                }
            } catch (Exception e) {
                // A failed request is logged and the method returns country unchanged, even when
                // detectOnFailure is true.
                RingtoneHelper.logException(e, "getCountryCode()");
            }
        }
        return country;
    }

    /**
     * Sets the country, ad and data flags from the CommonInfo and refreshes the cached default
     * ringtone list. Returns true only when a new list was parsed and stored. The static
     * synchronized modifier and the inner block both lock MainApplication.class, so the nested
     * lock is reentrant and calls run one at a time.
     */
    public static synchronized boolean applyDefaultConfig(MainApplication mainApplication, CommonInfo commonInfo) {
        boolean stored = false;
        synchronized (MainApplication.class) {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(System.out);
            try {
                outputStreamWriter.flush();
            } catch (IOException ignored) {
            }
            SettingsStore instance = SettingsStore.getInstance();
            // The lookup URL from AppConfig is tried first. If the country is still "OT", the
            // CommonInfo's URL is tried with locale fallback. When that URL is empty the result
            // stays "OT", because the lookup and its fallback are both skipped.
            String resolved = resolveCountryCodeWithLookup(AppConfig.countryCodeUrl, instance.getCountry(), false);
            if ("OT".equalsIgnoreCase(resolved)) {
                resolved = resolveCountryCode(commonInfo.getCountryCodeURL(), "OT");
            }
            String delayCountries = commonInfo.getDelayCountries();
            // Listed delay countries mark the load task as delayed, which suppresses the full-data
            // flag and the timer in onPostExecute.
            if (!delayCountries.isEmpty() && delayCountries.toLowerCase().contains(resolved.toLowerCase())) {
                ConfigLoadTask.delayedCountry = true;
            }
            // getfulldata is written only when it is not already on and the server is marked
            // active.
            if (!ConfigLoadTask.isDelayedCountry() && !instance.isFullData() && commonInfo.isActiveServer()) {
                instance.put("getfulldata", Boolean.TRUE);
            }
            // Countries in the ifb list get STYLE_ADS set to only_admob; the check is a substring
            // match on the lowercased names.
            if (commonInfo.getIfbCountries().toLowerCase().contains(resolved.toLowerCase())) {
                instance.put("STYLE_ADS", "only_admob");
            }
            // The server value is read from the store after reset and copied into commonInfo
            // before it is published to RingtoneHelper and AppConfig.
            instance.reset();
            commonInfo.setServer(instance.getServer());
            RingtoneHelper.commonInfo = commonInfo;
            AppConfig.init(commonInfo, Locale.getDefault().getLanguage(), resolved);
            // The constant is only the default used when no last-update value has been stored.
            long lastUpdate = instance.getLong("setting_last_update", 1457836462781L);
            String pageId = instance.getString("defaultPageId", "0");
            Set<String> cachedData = instance.getStringSet("DEFAULT_ONLINE_CACHE_DATA");
            boolean cacheEmpty = cachedData == null || cachedData.isEmpty();
            // With a cached list and no forced refresh, the method waits one second and then
            // returns false at the next check.
            if (!cacheEmpty && !mainApplication.forceRefresh) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reload only when the cache is empty or a refresh is forced, and the server data is newer
            if ((!cacheEmpty && !mainApplication.forceRefresh) || (commonInfo.getLastUpdate() <= lastUpdate && commonInfo.getLastUpdate() != 0L)) {
                // A server lastUpdate of 0 never blocks the reload. For example, a stored 500 and
                // a server value of 0 still reload when the cache is empty.
                return false;
            }
            try {
                String text = "";
                // The request URL is urlDefaultInfo?country=DE&page=0&config=true, then the token
                // part when a token exists, then &appid= and the app id.
                if (!RingtoneHelper.isBlank(commonInfo.getUrlDefaultInfo())) {
                    String token = RingtoneHelper.getToken();
                    String tokenPart = TextUtils.isEmpty(token) ? "" : token.concat(com.google.firebase.e_2.a(mainApplication));
                    text = UrlLoader.getText(commonInfo.getUrlDefaultInfo().concat("?country=").concat(resolved).concat("&page=").concat(pageId).concat("&config=true").concat(tokenPart).concat("&appid=").concat(RingtoneHelper.appId));
                }
                // Fallbacks run only with an empty cache. On a forced refresh with cached data, a
                // blank reply keeps stored false and leaves the cache as it was.
                if (RingtoneHelper.isBlank(text) && cacheEmpty) {
                    // With S3 support the default data URL is used directly. Otherwise the value
                    // under the "default_data" key is tried first, subject to the check below, and
                    // then the same URL.
                    if (commonInfo.isSupportS3Default()) {
                        text = UrlLoader.getText(AppConfig.defaultDataUrl);
                    } else {
                        if (com.google.firebase.remoteconfig.a_2.e().d().a() == -1) {
                            text = com.google.firebase.remoteconfig.a_2.e().a(RingtoneHelper.getConfigKey(mainApplication.getApplicationContext(), "default_data"));
                        }
                        if (RingtoneHelper.isBlank(text)) {
                            text = UrlLoader.getText(AppConfig.defaultDataUrl);
                        }
                    }
                }
                if (!RingtoneHelper.isBlank(text)) {
                    // otSettings starts as a Settings for the resolved country, so the chosen
                    // entry is never null even when the reply has no "ot" entry.
                    Settings otSettings = new Settings(resolved);
                    Settings countrySettings = null;
                    boolean countryFound = false;
                    // pageId ends as the page of the last entry matching either the country or
                    // "ot". For example, entries FR (page 5) then OT (page 1) with country FR
                    // choose FR's settings but store page 1.
                    for (Settings entry : ((JsonSetting) new com.google.gson.Gson().fromJson(text, JsonSetting.getType())).getServerInfo()) {
                        if (entry.getCountry().equalsIgnoreCase(resolved)) {
                            countryFound = true;
                            countrySettings = entry;
                            pageId = entry.getPageId();
                        }
                        if (entry.getCountry().equalsIgnoreCase("ot")) {
                            pageId = entry.getPageId();
                            otSettings = entry;
                        }
                    }
                    Settings chosen = countryFound ? countrySettings : otSettings;
                    List<Ring> ringtoneList = chosen.getRingtones();
                    // An empty ring list for the chosen country falls back to the "ot" list.
                    if (ringtoneList.isEmpty()) {
                        ringtoneList = otSettings.getRingtones();
                    }
                    Set<String> cacheEntries = new HashSet<>();
                    // Indices start at 1000 and rise by one per ring, so three rings get 1000,
                    // 1001 and 1002. A HashSet keeps no order, so each string carries its position
                    // as its index.
                    int index = 1000;
                    for (Ring ring : ringtoneList) {
                        cacheEntries.add(Ringtone.newRingtone(ring.getId(), ring.getName(), ring.getPath()).setIndex(index).toString());
                        index = index + 1;
                    }
                    // The list, page id and server lastUpdate are saved together, so the next call
                    // compares against this update.
                    instance.putStringSet("DEFAULT_ONLINE_CACHE_DATA", cacheEntries);
                    instance.put("defaultPageId", pageId);
                    instance.put("setting_last_update", commonInfo.getLastUpdate());
                    stored = true;
                }
            } catch (Exception e2) {
                // A fetch or parse failure is logged, and the method returns false.
                RingtoneHelper.logException(e2, "MainApplication", "Get info error ");
            }
            return stored;
        }
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Returns "" for a null, blank or failing fetch, so callers test only isEmpty.
     */
    private static String fetchText(String url) {
        String text;
        try {
            text = UrlLoader.fetchText(url);
            if (text == null || text.trim().isEmpty()) {
                text = "";
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "MainApplication");
            text = "";
        }
        return text;
    }

    // Points the config URL at the European or Asian storage region for countries listed there
    private static String rewriteStorageRegion(String country, String url) {
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,kr,ja,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,".contains(country.toLowerCase())) {
            return url.replace("/configstorage/", "/configstorageeu/").replace("us-west-2", "eu-west-2");
        } else if (",af,am,az,bh,bd,bt,bn,kh,cn,cx,cc,io,ge,hk,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tw,tj,th,tr,tm,ae,vn,".contains(country.toLowerCase())) {
            return url.replace("/configstorage/", "/configstorageasia/").replace("us-west-2", "ap-southeast-1");
        } else {
            return url;
        }
    }

    /**
     * Full load: fetch and parse the CommonInfo, then apply it. It runs on a ConfigLoadTask worker
     * thread.
     */
    private static boolean reloadConfig(MainApplication mainApplication) {
        return applyDefaultConfig(mainApplication, loadCommonInfo(mainApplication, null));
    }

    /**
     * Runs reloadConfig off the main thread. Then, on the main thread, it starts the full-data
     * timer or clears the online ringtone list. It holds the application weakly and does nothing
     * once the application is gone.
     */
    static class ConfigLoadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Static and only ever set to true here, so once a delay country is found it stays set for
         * the rest of the process.
         */
        private static boolean delayedCountry;
        private WeakReference<MainApplication> appRef;

        private ConfigLoadTask(MainApplication mainApplication) {
            appRef = new WeakReference<>(mainApplication);
        }

        static boolean isDelayedCountry() {
            return delayedCountry;
        }

        @Override
        protected Boolean doInBackground(String... strArr) {
            MainApplication mainApplication = this.appRef.get();
            // Returns false without loading when the application or its context is gone.
            return mainApplication != null && mainApplication.getApplicationContext() != null && MainApplication.reloadConfig(mainApplication);
        }

        @Override
        protected void onPostExecute(Boolean reloaded) {
            super.onPostExecute(reloaded);
            MainApplication mainApplication = this.appRef.get();
            if (mainApplication != null && mainApplication.getApplicationContext() != null) {
                SettingsStore instance = SettingsStore.getInstance();
                // With no delay and full data still off, a FullDataTimer with 900000 and 300000 as
                // its time values is started. Otherwise a successful reload clears
                // onlineRingtones.
                if (!delayedCountry && !instance.isFullData()) {
                    new FullDataTimer(this, 900000L, 300000L, instance).start();
                } else if (reloaded) {
                    RingtoneHelper.onlineRingtones = null;
                }
            }
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void sendCloseDetailBroadcast() {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", "MainApplication");
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    @SuppressLint({"HardwareIds"})
    public void onCreate() {
        super.onCreate();
        // instance is set first so getInstance works for everything started below.
        instance = this;

        // SettingsStore is initialised before the config task and the FirstOpenTime check use it.
        SettingsStore.init(getApplicationContext());
        AnalyticsTracker.createInstance(getApplicationContext());
        ServiceRunner.runMaintenance();
        RingtoneHelper.initConfig(null);
        com.google.firebase.e_2.b(getApplicationContext());
        InterstitialAdManager.create(getApplicationContext());
        // Replaces the default userId before the config task receives it as its argument.
        userId = android.provider.Settings.Secure.getString(getContentResolver(), "android_id") + "_sdk" + Build.VERSION.SDK_INT;
        try {
            // The thread pool executor lets this task run in parallel with other AsyncTasks
            // instead of queuing behind them. A failure to start it is logged.
            new ConfigLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
        } catch (Exception e) {
            RingtoneHelper.logException(e, MainApplication.class.getName());
        }
        // The notification channel is created only on API 26 and up, and only while FirstOpenTime
        // is unset or not positive.
        if (Build.VERSION.SDK_INT >= 26 && SettingsStore.getInstance().getLong("FirstOpenTime", 0L) <= 0L) {
            RingtoneHelper.createNotificationChannel(getApplicationContext());
        }
        DefaultRingtones.load(getApplicationContext());
    }
}
