/*
 * Downloads text and streams over HttpURLConnection. getText goes through a small in-memory cache,
 * while fetchText, downloadText and getStream all go through openStreamInternal. That method sets
 * headers and timeouts, unwraps gzip and samples the server clock once. On failure it may retry
 * once against an address from buildFallbackUrl. Network-down and host lookup errors feed
 * ErrorTracker, which posts a CheckingNetworkToast after ten of them in one window.
 */
package com.obralix.free.ringtone;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class UrlLoader {

    /**
     * Keyed by the hashCode of the trimmed URL, so two keys with equal hashes share one entry;
     * while a fetch is running, an entry holds "".
     */
    private static final SparseArray<String> cache = new SparseArray<>();

    static {
        // Applies to every HttpURLConnection in the process from the moment this class loads.
        HttpURLConnection.setFollowRedirects(true);
    }

    /**
     * First attempts enter here with isFirstCall true; the retry passes false, which stops any
     * further fallback.
     */
    private static InputStream openStream(String urlStr, HttpURLConnection conn, boolean shouldReport) throws Exception {
        return openStreamInternal(urlStr, conn, true, shouldReport);
    }

    /**
     * Returns an open stream or null: request errors are caught and become null or a single retry.
     */
    private static InputStream openStreamInternal(String urlStr, HttpURLConnection conn, boolean isFirstCall, boolean shouldReport) throws Exception {
        try {
            // getStream passes null, so the connection is opened here; the text methods pass their
            // own connection so they can disconnect it in finally.
            if (conn == null) {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
            }
            // Returns null without connecting when RingtoneHelper.isMainPackage rejects the
            // application instance.
            if (!RingtoneHelper.isMainPackage(MainApplication.getInstance())) {
                return null;
            }
            // Only the connect timeout is set: mp3 URLs and retries get 60000 ms, and other first
            // calls get 15000 ms, so a first /rest/ call waits 15 s and its retry 60 s.
            int timeout = ((urlStr.contains("mp3") || !isFirstCall) ? 60000 : 15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "RingtoneClient/3.0 " + System.getProperty("http.agent"));
            // Of the encodings offered, only a gzip response is wrapped below; any other encoding
            // is returned as received.
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
            conn.setConnectTimeout(timeout);
            conn.connect();

            // A failure while reading the encoding, the clock header or the gzip stream is
            // reported when shouldReport is set, then the plain stream is returned.
            try {
                String contentEncoding = conn.getContentEncoding();
                updateServerTimeDelta(conn, urlStr);
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    return new GZIPInputStream(conn.getInputStream());
                }
            } catch (Exception e) {
                if (shouldReport) {
                    com.crashlytics.android.Crashlytics.logException(new CountryException("sendGetInputStream error: " + urlStr + " | \n", e));
                }
            }

            return conn.getInputStream();

        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so the contains checks below can't
            // throw.
            String errorMessage = String.valueOf(e.getMessage());

            // A SocketException or an unreachable network returns null at once, with no retry, and
            // counts toward ErrorTracker.
            boolean networkDown = e instanceof SocketException ||
                errorMessage.contains("Network is unreachable");

            if (networkDown) {
                ErrorTracker.getInstance().recordError();
                return null;
            }

            // Only first calls for mp3 or /rest/ URLs retry, so a fallback request can't fall back
            // again.
            boolean shouldRetry = isFirstCall && (urlStr.contains("mp3") || urlStr.contains("/rest/"));
            if (shouldRetry) {
                // A host lookup failure still retries, but it also counts toward ErrorTracker.
                if (errorMessage.contains("No address associated")) {
                    ErrorTracker.getInstance().recordError();
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception disconEx) {
                        RingtoneHelper.logException(disconEx, "error:");
                    }
                }
                urlStr = buildFallbackUrl(urlStr);
                // When buildFallbackUrl gives "", no retry happens and the error is reported
                // below.
                if (!TextUtils.isEmpty(urlStr)) {
                    return openStreamInternal(urlStr, null, false, shouldReport);
                }
            }

            // A URL containing both mp3 and /rest/ is reported twice, once under each message.
            if (shouldReport) {
                if (urlStr.contains("mp3")) {
                    com.crashlytics.android.Crashlytics.logException(new CountryException("Download mp3 error: " + urlStr + " | \n", e));
                }
                if (urlStr.contains("/rest/")) {
                    com.crashlytics.android.Crashlytics.logException(new CountryException("Load data from API error: " + urlStr + " | \n", e));
                }
            }
            RingtoneHelper.logException(e, "error:");
            return null;
        }
    }

    /**
     * Cached variant: URLs that differ only after mobileid= or in the configured domain return the
     * same stored text.
     */
    public static String getText(String url) {
        return getCachedText(url);
    }

    /**
     * Returns "" for empty or loopback URLs, when offline, when no stream opens or on any error;
     * shouldReport controls only the Crashlytics reports.
     */
    public static String downloadText(String urlStr, boolean shouldReport) {
        if (TextUtils.isEmpty(urlStr) || urlStr.contains("/localhost") || urlStr.contains("/127.0.0.1"))
            return "";

        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance().getApplicationContext())) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            InputStream is = openStream(urlStr, conn, shouldReport);
            if (is == null) {
                return "";
            }
            String result = RingtoneHelper.readStream(is);
            return result;
        } catch (Exception e) {
            RingtoneHelper.logException(e, "error:");
        } finally {
            if (conn != null) conn.disconnect();
        }
        return "";
    }

    /**
     * Clears this cache and RingtoneRepository's caches, then asks the VM for a garbage
     * collection.
     */
    public static void clearCache() {
        cache.clear();
        RingtoneRepository.clearCaches();
        System.gc();
    }

    /**
     * Runs only while RingtoneHelper.clockSkew is 0. It stores 1 when the skew is within ±150 s,
     * otherwise the skew in ms cut to whole seconds. Example: device 200.5 s ahead gives delta 200
     * and a clockSkew of 200000.
     */
    private static void updateServerTimeDelta(HttpURLConnection conn, String url) {
        try {
            // mp3 and jpg requests are skipped; a small skew stores 1 rather than 0 so the value
            // stays nonzero and sampling never repeats.
            if (RingtoneHelper.clockSkew == 0L && !url.contains(".mp3") && !url.contains(".jpg")) {
                // A missing Date header yields 0, which the cutoff check below rejects.
                long serverTimestamp = conn.getHeaderFieldDate("Date", 0L);
                if (serverTimestamp > 1560333889000L) {
                    // Division truncates toward zero, so a device 200.5 s behind gives -200.
                    long delta = (System.currentTimeMillis() - serverTimestamp) / 1000L;
                    boolean isCloseEnough = delta <= 150L && delta >= -150L;
                    RingtoneHelper.clockSkew = isCloseEnough ? 1L : delta * 1000L;
                }
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "updateDeltaToken ");
        }
    }

    /**
     * Returns the raw stream and leaves closing and disconnecting to the caller; gives null for
     * empty or loopback URLs or when offline, and always reports errors.
     */
    public static InputStream getStream(final String url) throws Exception {
        if (TextUtils.isEmpty(url) || url.contains("/localhost") || url.contains("/127.0.0.1")) {
            return null;
        }
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance().getApplicationContext())) {
            return null;
        }
        return openStream(url, null, true);
    }

    /**
     * Same as downloadText with reporting on; getCachedText fetches through this method.
     */
    public static String fetchText(final String url) {
        if (TextUtils.isEmpty(url) || url.contains("/localhost") || url.contains("/127.0.0.1"))
            return "";

        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance().getApplicationContext())) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            InputStream is = openStream(url, conn, true);
            if (is == null) {
                return "";
            }
            String result = RingtoneHelper.readStream(is);
            return result;
        } catch (Exception e) {
            RingtoneHelper.logException(e, "error:");
        } finally {
            if (conn != null) conn.disconnect();
        }
        return "";
    }

    private static String getCachedText(String url) {
        // The cache key ignores the device id and the domain; the request still uses the full url
        String key = url;
        // A check of > 0 leaves a URL that starts with mobileid= intact;
        // ".../list?q=a&mobileid=123" keys on ".../list?q=a&".
        if (key.indexOf("mobileid=") > 0) {
            key = key.substring(0, key.indexOf("mobileid="));
        }
        key = key.replace(AppConfig.getInstance().getDomain(), "");

        int hash = key.hashCode();
        // A hit may be the "" placeholder of a fetch still running in another call.
        if (cache.indexOfKey(hash) >= 0) {
            return cache.get(hash);
        }
        // SparseArray keeps keys sorted, so above 20 entries the ten lowest-hash entries go on API
        // 19+, where removeAtRange exists; older devices clear everything.
        if (cache.size() > 20) {
            boolean useRange = Build.VERSION.SDK_INT >= 19;
            if (useRange) {
                cache.removeAtRange(0, 10);
            } else {
                cache.clear();
            }
        }
        // The placeholder reserves the key during the fetch; an empty result removes it so the
        // next call fetches again.
        cache.put(hash, "");
        String content = fetchText(url);
        if (content == null || content.isEmpty()) {
            cache.remove(hash);
        } else {
            cache.put(hash, content);
        }
        return content;
    }

    private static String buildFallbackUrl(String originalUrl) {
        if (originalUrl.contains("mp3")) {
            if (originalUrl.contains(AppConfig.currentStorage)) {
                AppConfig.currentStorage = AppConfig.currentStorage.equalsIgnoreCase(AppConfig.primaryStorage) ?
                        AppConfig.secondaryStorage : AppConfig.primaryStorage;
            }
            String partA = originalUrl.replace("/ringtonestorage/", "/ringstorage/");
            return partA.replaceFirst("(http.*)/ringstorage/", AppConfig.currentStorage);

        } else if (originalUrl.contains("/rest/")) {
            String rebuilt = originalUrl.replaceFirst("(http.*)/rest/", AppConfig.restUrl);
            return rebuilt + "&error=true";
        }
        return "";
    }

    /**
     * Lazily created singleton that counts network errors in a 120 s window; the window restarts
     * when an error arrives after it ends or when the count reaches ten.
     */
    static class ErrorTracker {
        private static ErrorTracker instance;
        int errorCount = 0;
        long windowStart = 0L;

        private ErrorTracker() {
            this.windowStart = System.currentTimeMillis();
            this.errorCount = 0;
        }

        public static ErrorTracker getInstance() {
            if (instance == null) {
                instance = new ErrorTracker();
            }
            return instance;
        }

        public void recordError() {
            // Example: ten errors 5 s apart post the toast at the tenth, while an error arriving
            // 121 s after the window start first resets the count, so it becomes 1.
            final long WINDOW_MS = 120000L;
            final int THRESHOLD = 10;

            long now = System.currentTimeMillis();
            if (now - windowStart > WINDOW_MS) {
                windowStart = now;
                errorCount = 0;
            }

            errorCount++;
            if (errorCount == THRESHOLD) {
                windowStart = System.currentTimeMillis();
                errorCount = 0;
                // Posted to the main Looper so CheckingNetworkToast runs on the UI thread,
                // whatever thread called recordError.
                new Handler(Looper.getMainLooper()).post(new CheckingNetworkToast(this));
            }
        }
    }

}
