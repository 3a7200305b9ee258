/*
 * Static data access for ringtones, collections, notifications, keywords and app lists. Each call
 * builds a request through AppConfig, downloads text with UrlLoader, parses it with Gson into an
 * ObjectJson wrapper and returns its data. Failures are logged and turned into empty lists, "" or
 * null rather than thrown. Keywords, new and top ringtones and apps sit in static caches that are
 * refilled only when empty. Several list getters fall back to DefaultRingtones when the server
 * returns nothing and the full-data setting is on, and the fetching calls block the caller.
 */
package com.obralix.free.ringtone;

import android.text.TextUtils;

import com.obralix.free.ringtone.model.App;
import com.obralix.free.ringtone.model.Collection;
import com.obralix.free.ringtone.model.Notify;
import com.obralix.free.ringtone.model.ObjectJson;
import com.obralix.free.ringtone.model.OriginStorage;
import com.obralix.free.ringtone.model.Ringtone;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import more.apps.data.store.MoreAppsStore;

public class RingtoneRepository {

    private static final String TAG = "com.obralix.free.ringtone.S";
    /**
     * Shared cache for getKeywords; clearCaches sets it to null, which getKeywords handles.
     */
    private static List<Ringtone> keywordCache = new ArrayList<>();
    private static List<Ringtone> newRingtoneCache = null;
    private static List<Ringtone> topRingtoneCache = null;
    private static List<Collection> collectionCache = new ArrayList<>();
    private static List<App> appCache = null;
    /**
     * Cap applied to the cached new and top ringtone lists.
     */
    public static int maxListSize = 70;

    /**
     * @param url url file.
     * @return milis time load file.
     */
    public static long measureFileLoadTime(String url) {
        try {
            // The time covers connecting and opening the response stream, but no body is read; any
            // failure, such as the 2 s connect timeout, gives -1.
            long startTime = System.currentTimeMillis();
            URL u = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setReadTimeout(1000); //milliseconds
            urlConnection.setConnectTimeout(2000); //milliseconds
            urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            in.close();
            urlConnection.disconnect();
            return System.currentTimeMillis() - startTime;
        } catch (Exception e) {
            RingtoneHelper.logException(e, "timeToGetFile");
        }
        return -1;
    }

    public static String fetchResponse(NamedItem request, boolean useCache) {
        String content;
        try {
            // With useCache, getText is tried first. Any failure falls back to one fetchText
            // attempt, whichever mode was asked for. If both fail the result is "".
            if (useCache)
                content = UrlLoader.getText(request.getUrl());
            else
                content = UrlLoader.fetchText(request.getUrl());
        } catch (Exception e) {
            RingtoneHelper.logException(e, TAG, "Exception");
            try {
                content = UrlLoader.fetchText(request.getUrl());
            } catch (Exception e2) {
                RingtoneHelper.logException(e2, TAG, "Exception");
                content = "";
            }
        }
        return content;
    }

    public synchronized static List<Ringtone> getNewWorldwideRingtones(int offset) {
        // Asks for page offset with 100 items. Only when the first page comes back empty and full
        // data is on are the default top ringtones added, deduplicated through a HashSet, so their
        // order is not kept.
        List<Ringtone> data = RingtoneRepository.fetchRingtones("newworldwide", offset, 100);
        if ((offset == 1) && shouldUseFallback(data)) {
            data.addAll(new HashSet<>(DefaultRingtones.getTopRingtones()));
        }
        return data;
    }

    private static List<Ringtone> parseRingtones(NamedItem request) {
        List<Ringtone> ringtones = new ArrayList<>();
        // Uses the cached fetch and marks each parsed item online; a network or parse exception
        // returns whatever was added so far, usually an empty list.
        try {
            String content = fetchContent(request);
            if (content != null && !content.isEmpty()) {
                ObjectJson<Ringtone> data = new Gson()
                        .fromJson(content, ObjectJson.getType(Ringtone.class));
                for (Ringtone ringtone : data.getData()) {
                    ringtones.add(ringtone.online(true));
                }
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, RingtoneRepository.TAG, "Exception");
        }
        return ringtones;
    }

    public static List<Notify> fetchNotifies(AppConfig.RequestBuilder request, Set<String> seen) {
        List<Notify> results = new ArrayList<>();
        try {
            // The first and last open times, defaulting to now, and the comma-joined seen ids
            // travel in the request's query, category and offset slots; for seen {"a","b"} the
            // offset is "a,b" in set order.
            String first = String.valueOf(SettingsStore.getInstance().getLong("FirstOpenTime", System.currentTimeMillis()));
            String last = String.valueOf(SettingsStore.getInstance().getLong("LastOpenTime", System.currentTimeMillis()));
            request.query(first);
            request.category(last);
            request.offset(TextUtils.join(",", seen));

            AppConfig.BaseUrlBuilder url = request.build();
            if (!TextUtils.isEmpty(url.getUrl())) {
                // Notifications skip the cached fetch and use the raw download.
                String res = fetchRawContent(url, false);
                if (!TextUtils.isEmpty(res)) {
                    ObjectJson<Notify> json = new Gson().fromJson(res, ObjectJson.getType(Notify.class));
                    // Items whose id is already in seen are dropped, so the caller gets only new
                    // notifications.
                    if (!seen.isEmpty()) {
                        for (Notify n : json.getData()) {
                            if (!seen.contains(n.getId())) {
                                results.add(n);
                            }
                        }
                    } else {
                        results.addAll(json.getData());
                    }
                }
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "getNotifies", "Exception");
        }
        return results;
    }

    public static List<Ringtone> getSuggestions(String query, int limit) {
        List<Ringtone> results = new ArrayList<>();
        try {
            // URLEncoder turns spaces into "+" here, unlike encodeUrlParam, which uses "%20"; a
            // null query throws inside the try and yields an empty list.
            AppConfig.SuggestionRequest request = AppConfig.getInstance().newSuggestion().create(URLEncoder.encode(query.trim(), "UTF-8"));
            request.setCount(limit);
            String content = fetchContent(request);
            if (content != null && content.length() > 0) {
                ObjectJson<Ringtone> data = new Gson()
                        .fromJson(content, ObjectJson.getType(Ringtone.class));
                results.addAll(data.getData());
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "getSuggestion", "Exception");
        }
        return results;
    }

    public static List<Ringtone> fetchRingtones(String query, int offset, int limit) {
        // A zero or negative limit falls back to 20 items per page; offset is sent as the page
        // number.
        if (limit <= 0) {
            limit = 20;
        }
        query = encodeUrlParam(query.trim());
        AppConfig.RingtoneListRequest api = AppConfig.getInstance().newList().create(query);
        api.setPage(offset);
        api.setPageSize(limit);
        return parseRingtones(api);
    }

    public static List<Ringtone> searchRingtones(String query, String collection) {
        // A non-blank query wins over the collection; when both are blank nothing is fetched.
        if (RingtoneHelper.isBlank(query) && RingtoneHelper.isBlank(collection)) {
            return new ArrayList<>();
        }
        List<Ringtone> result;
        if (!RingtoneHelper.isBlank(query)) {
            AppConfig.UrlBuilder request = AppConfig.getInstance().newUrlBuilder();
            request.setTag(query);
            result = parseRingtones(request);
        } else {
            String id = collection;
            // Ids starting with 5000, 6000, 7000 or 8000 map to the top, new, download-worldwide
            // and new-worldwide lists and are returned unsorted; for example "5000" returns
            // getTopRingtones().
            if (id.startsWith("5000"))
                return getTopRingtones();
            if (id.startsWith("6000")) {
                return getNewRingtones();
            }
            if (id.startsWith("7000")) {
                return downloadWorldwide(1);
            }
            if (id.startsWith("8000")) {
                return getNewWorldwideRingtones(1);
            }
            AppConfig.UrlBuilder request = AppConfig.getInstance().newUrlBuilder();
            request.setId(id);
            result = parseRingtones(request);
        }
        // Remaining results are sorted by count, highest first.
        Collections.sort(result, new RingtoneCountComparator(false));
        return result;
    }

    public static List<Notify> fetchNotifiesFor(String deviceId, Set<String> seen) {
        AppConfig.RequestBuilder request = AppConfig.getInstance().newNtfRequest();
        request.order(deviceId);
        return fetchNotifies(request, seen);
    }

    public static List<Collection> getCollections(boolean force) {
        return loadCollections(false, force);
    }

    private static List<Collection> loadCollections(boolean sync, boolean force) {
        // With force false, a copy of the cache is returned without fetching. With force true, a
        // fetch happens only when the cache is empty. With sync and force, the full data set is
        // always fetched and returned without touching the cache.
        if (force && (isNullOrEmpty(collectionCache) || sync)) {
            List<Collection> results = new ArrayList<>();
            try {
                AppConfig.UrlBuilder url = AppConfig.getInstance().newUrlBuilder();
                if (sync)
                    url.withFullData();
                String content = fetchContent(url);
                if (!TextUtils.isEmpty(content)) {
                    results.addAll(((ObjectJson<Collection>) new Gson()
                            .fromJson(content, ObjectJson.getType(Collection.class))
                    ).getData());
                }
            } catch (Exception e) {
                RingtoneHelper.logException(e, TAG, "Exception");
            }
            if (sync) {
                return results;
            }
            // The cache is replaced even by an empty result, so a later forced call tries the
            // fetch again.
            collectionCache = results;
        }
        // A copy is returned so callers cannot change the cached list.
        return new ArrayList<>(collectionCache);
    }

    public static void clearCaches() {
        // Collections and the app list stay cached.
        keywordCache = null;
        newRingtoneCache = null;
        topRingtoneCache = null;
    }

    private static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    private static String fetchContent(NamedItem request) {
        return fetchResponse(request, true);
    }

    public static String fetchRawContent(NamedItem request, boolean shouldReport) {
        String content;
        try {
            // Makes two download attempts with the same report flag before giving up with "".
            content = UrlLoader.downloadText(request.getUrl(), shouldReport);
        } catch (Exception e) {
            RingtoneHelper.logException(e, TAG, "Exception");
            try {
                content = UrlLoader.downloadText(request.getUrl(), shouldReport);
            } catch (Exception e2) {
                RingtoneHelper.logException(e2, TAG, "Exception");
                content = "";
            }
        }
        return content;
    }

    private static String encodeUrlParam(String param) {
        String result = param;
        try {
            // Spaces become "%20" instead of "+", so "love song" becomes "love%20song"; if
            // encoding throws, the untrimmed input is returned as is.
            result = URLEncoder.encode(param.trim(), "UTF-8").replace("+", "%20");
        } catch (Exception ex) {
        }
        return result;
    }

    public static List<Collection> getDefaultCollections() {
        return loadCollections(false, true);
    }

    public synchronized static List<Ringtone> downloadWorldwide(int offset) {
        // Same as getNewWorldwideRingtones, but uses the download-worldwide list and falls back to
        // the default new ringtones.
        List<Ringtone> data = RingtoneRepository.fetchRingtones("downworldwide", offset, 100);
        if ((offset == 1) && shouldUseFallback(data)) {
            data.addAll(new HashSet<>(DefaultRingtones.getNewRingtones()));
        }
        return data;
    }

    public static void reportDownload(String id, String packageId) {
        AppConfig.ExitsRequest r = AppConfig.getInstance().newExitsRequest(encodeUrlParam(id));
        r.setType(packageId);
        // The uncached response is ignored.
        fetchResponse(r, false);
    }

    /**
     * Sends a feedback message to the API server as an info request: the tag goes in the title and
     * the message in the description. Blocks, so callers run it off the main thread.
     */
    public static void sendFeedback(String message, String tag) {
        fetchResponse(AppConfig.getInstance().newInfoRequest(new EncodedContent(tag, "", "", message)), false);
    }

    private static boolean shouldUseFallback(List<?> data) {
        // The fallback applies only when the data is null or empty and the full-data setting is
        // on.
        return isNullOrEmpty(data) && SettingsStore.getInstance().isFullData();
    }

    /**
     * Get keyword lists.
     *
     * @return list keywords
     */
    public synchronized static List<Ringtone> getKeywords() {
        // A filled cache is returned directly, not copied, so callers share it.
        if (keywordCache != null && keywordCache.size() > 0) {
            return keywordCache;
        }
        keywordCache = new ArrayList<>();
        try {
            String content = fetchContent(AppConfig.getInstance().newTop());
            if (content != null && content.length() > 0) {
                ObjectJson<LinkedTreeMap> data = new Gson()
                        .fromJson(content, ObjectJson.getType(LinkedTreeMap.class)
                        );
                if (data.getData().size() > 0) {
                    // Only the first record's "keyword" field is used; "pop, rock" yields two
                    // entries, built from "pop" and "rock".
                    String keywords = (String) data.getData().get(0).get("keyword");
                    if (keywords != null) {
                        String[] arr = keywords.split(",");
                        for (int i = 0; i < arr.length; i++) {
                            keywordCache.add(Ringtone.newRingtone("", arr[i].trim(), ""));
                        }
                    }
                }
            }
            // Defaults are returned without filling the cache, so the next call fetches again.
            if (keywordCache.isEmpty() && SettingsStore.getInstance().isFullData()) {
                return DefaultRingtones.getKeywords();
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "getKeywords", "Exception");
        }
        return copyList(keywordCache);
    }

    private static List<Ringtone> copyList(List<Ringtone> source) {
        return new ArrayList<>(source);
    }

    /**
     * Get other apps  lists.
     *
     * @return list more apps
     */
    public synchronized static List<App> getMoreApps() {
        try {
            // The list is fetched only while it is empty, and on success the raw response is also
            // saved through MoreAppsStore. The cache list itself is returned, and it is empty
            // after a failure.
            if (appCache == null || appCache.size() == 0) {
                appCache = new ArrayList<>();
                String url = AppConfig.getInstance().newNewest().getUrl();
                String res = UrlLoader.fetchText(url);

                if (res != null && res.length() > 0) {
                    ObjectJson<App> json = new Gson()
                            .fromJson(res, ObjectJson.getType(App.class)
                            );
                    appCache.addAll(json.getData());
                    MoreAppsStore.save(res);
                }
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "getMoreApps", "Exception: " + AppConfig.getInstance().newNewest().getUrl());
        }
        return appCache;
    }

    public static List<Notify> getNotifies() {
        // Uses the V2 notification request with order "none" and no seen ids, so nothing is
        // filtered out.
        AppConfig.RequestBuilder request = AppConfig.getInstance().newNtfV2Request();
        request.order("none");
        return fetchNotifies(request, new HashSet<>());
    }

    public static List<Collection> refreshCollections() {
        // Always fetches the full collection data and leaves the cache untouched.
        return loadCollections(true, true);
    }

    public static class RingtoneCountComparator implements Comparator<Ringtone> {
        private boolean ascending;

        public RingtoneCountComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Ringtone o1, Ringtone o2) {
            // Counts are parsed as integers; a missing or non-numeric count counts as 0.
            Integer count1 = DetailActivity.parseId(o1.getCount());
            Integer count2 = DetailActivity.parseId(o2.getCount());
            // With ascending false, counts 5 and 12 are ordered 12 then 5.
            if (ascending) {
                return count1.compareTo(count2);
            } else {
                return count2.compareTo(count1);
            }
        }
    }

    public static OriginStorage getOriginStorage() {
        String content;
        try {
            String url = AppConfig.getInstance().getTrendsUrl();
            content = UrlLoader.downloadText(url, false);
            // Returns null when the trends download fails or comes back empty.
            if (content != null && content.length() > 0) {
                return new Gson().fromJson(content, OriginStorage.getType());
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "getOriginStorage");
        }

        return null;
    }

    /**
     * Sync all collection info
     */
    public static void startSync() {
        new CollectionLoadThread().start();
    }

    /**
     * Get new ringtone list, cut to the maximum list size.
     *
     * @return list ringtones
     */
    public synchronized static List<Ringtone> getNewRingtones() {
        // On a miss the server list is cut to maxListSize as a subList view; for example, 100
        // parsed items keep the first 70. An empty result with full data on returns the defaults
        // without caching them, so the next call retries.
        if (RingtoneRepository.isNullOrEmpty(newRingtoneCache)) {
            newRingtoneCache = RingtoneRepository.parseRingtones(AppConfig.getInstance().newInfo());
            if (newRingtoneCache.size() > RingtoneRepository.maxListSize)
                newRingtoneCache = newRingtoneCache.subList(0, RingtoneRepository.maxListSize);
            if (RingtoneRepository.shouldUseFallback(newRingtoneCache)) {
                return DefaultRingtones.getNewRingtones();
            }
        }
        return RingtoneRepository.copyList(newRingtoneCache);
    }

    /**
     * Get top ringtone list, cut to the maximum list size.
     *
     * @return list ringtones
     */
    public synchronized static List<Ringtone> getTopRingtones() {
        // Mirrors getNewRingtones, using the detail request and the default top ringtones.
        if (RingtoneRepository.isNullOrEmpty(topRingtoneCache)) {
            topRingtoneCache = RingtoneRepository.parseRingtones(AppConfig.getInstance().newDetail());
            if (topRingtoneCache.size() > RingtoneRepository.maxListSize)
                topRingtoneCache = topRingtoneCache.subList(0, RingtoneRepository.maxListSize);
            if (RingtoneRepository.shouldUseFallback(topRingtoneCache)) {
                return DefaultRingtones.getTopRingtones();
            }
        }
        return RingtoneRepository.copyList(topRingtoneCache);
    }
}
