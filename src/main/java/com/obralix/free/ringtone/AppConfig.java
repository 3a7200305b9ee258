/*
 * Holds one shared configuration of server bases, a language_country code and storage roots, and
 * builds request URLs from them through its inner request classes. init() replaces the singleton
 * from a CommonInfo; getInstance() builds one from SettingsStore only when none exists yet. Each
 * request object's getUrl() joins a server base to String.format over one of the static format
 * strings, and most of them also pass MainApplication.userId and the RingtoneHelper instance id.
 * getStorageFor picks a storage root per URL from the nhacchuong root, the origin root gated by
 * the keyword filter, or the default root, and records the branch in storageMode.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.text.TextUtils;

import com.obralix.free.ringtone.model.CommonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 定义接口及服务器的配置类 单例模式
 */
public class AppConfig  implements Serializable{

    /**
     * Volatile so the null check in getInstance, made outside the lock, sees the latest object
     * assigned by init or initFromSettings.
     */
    private static volatile AppConfig instance;

    String domain;
    /**
     * Default storage root, ending in "/ringstorage/" after construction; getStorageFor reloads it
     * from settings if it is empty.
     */
    private String storage;
    /**
     * Root for URLs that pass matchesFilter; while empty, that branch of getStorageFor is skipped.
     */
    private String originStorage = "";
    /**
     * Root for URLs containing "nhacchuongvn"; it is checked before originStorage, and an empty
     * value disables it.
     */
    private String nhacchuongStorage = "";
    /**
     * Raw comma-separated keywords; while this is empty, matchesFilter accepts every URL and
     * ignores filterList.
     */
    private String filterKeywords = "";
    private String serverNtf;
    private String serverNtfV2;
    private String serverClt;
    String langCountry = "en_OT";
    /**
     * Records the branch of the latest getStorageFor call: "ByOrigin" for either custom root,
     * "ByNormal" for the default root.
     */
    private String storageMode = "";
    private Context context;
    private List<String> filterList = new ArrayList<>();

    private AppConfig(CommonInfo info, String language, String country) {
        //服务器
        this.domain = info.getServer();
        //服务器ntf
        this.serverNtf = info.getServerNtf();
        //服务器ntf2
        this.serverNtfV2 = info.getServerNtfV2();
        //服务器clt
        this.serverClt = info.getServerClt();
        // Example: language "en" and country "US" give "en_US".
        this.langCountry = language + "_" + country;
        String storage = info.getStorage();
        // A root already containing "/ringstorage/" is kept as given. Otherwise the suffix is
        // appended, with the country inserted first for a coordinator: storage "cdn" and country
        // "US" give "cdnUS/ringstorage/" for a coordinator and "cdn/ringstorage/" otherwise.
        if (storage.indexOf("/ringstorage/") < 0) {
            String prefix;
            if (info.isCoordinator()) {
                prefix = storage + country;
            } else {
                prefix = storage;
            }
            this.storage = prefix + "/ringstorage/";
        } else {
            this.storage = storage;
        }
        // Cached here; getContext fetches it again if it is still null.
        context = MainApplication.getInstance();
    }

    /**
     * Replaces any existing instance unconditionally. Request objects that call getInstance() in
     * getUrl therefore pick up the new values from then on.
     */
    public static AppConfig init(CommonInfo info, String language, String country) {
        instance = new AppConfig(info, language, country);
        return instance;
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    // initFromSettings assigns instance through init, so this second check inside
                    // the lock stops a concurrent first caller from building it twice.
                    initFromSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Plain substring test against each keyword, with no trimming. With keywords "vn,mp3",
     * "x.vn/a" matches and "x/a" does not.
     */
    private boolean matchesFilter(String url) {
        if (TextUtils.isEmpty(this.filterKeywords)) {
            return true;
        }
        for (String keyword : this.filterList) {
            if (url.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static void initFromSettings() {
        SettingsStore settingsStore = SettingsStore.getInstance();
        // The language comes from the device locale, the country from SettingsStore.
        AppConfig.init(CommonInfo.newCommonInfo(settingsStore), Locale.getDefault().getLanguage(), settingsStore.getCountry());
    }

    /**
     * The label gets this config, the static urlQ format and the given app id.
     */
    public NamedItem newScenarioLabel(final String appId) {
        return new ScenarioLabel(this, urlQ, appId);
    }

    public UrlBuilder newUrlBuilder() {
        return new UrlBuilder();
    }

    public InfoRequest newInfoRequest(EncodedContent content) {
        return new InfoRequest(content);
    }

    public CommandFactory newCommandFactory() {
        return new CommandFactory();
    }

    public ExitsRequest newExitsRequest(String id) {
        return new ExitsRequest(id);
    }

    /**
     * Fetches the application instance again when the cached one is null; any exception yields
     * null, so callers must cope with a null Context.
     */
    public Context getContext() {
        try {
            if (this.context == null) {
                context = MainApplication.getInstance();
            }
            return this.context;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据请求的链接来获取url的根路径
     *
     * @param url 请求的url
     */
    public String getStorageFor(String url) {
        // Set first and switched to "ByNormal" only when the default branch is reached.
        this.storageMode = "ByOrigin";
        //自定义服务器存储路径——nhacchuong
        if (url.contains("nhacchuongvn") && !TextUtils.isEmpty(this.nhacchuongStorage)) {
            return this.nhacchuongStorage;
            //自定义服务器存储路径，不为空且链接满足过滤条件
        } else if (!TextUtils.isEmpty(this.originStorage) && matchesFilter(url)) {
            return this.originStorage;
            //系统默认服务器存储路径
        } else {
            this.storageMode = "ByNormal";
            //更新默认存储的网址
            if (TextUtils.isEmpty(storage)) {
                this.storage = SettingsStore.getInstance().getString("setting_storage", AppConfig.defaultStorage);
            }
            return this.storage;
        }
    }

    /**
     * These formats start empty. Each getUrl passes its arguments to String.format in a fixed
     * order, so a format's placeholders must follow the order used at its call site. An empty
     * format yields "", which leaves the URL as just the server base.
     */
    public static String urlA = "";
    public static String urlB = "";
    public static String urlC = "";
    public static String urlD = "";
    public static String defaultStorage = "";
    public static String urlF = "";
    public static String urlG = "";
    public static String listFormat = "";
    public static String keyValueFormat = "";
    public static String jsonFormat = "";
    public static String topPath = "";
    public static String requestFormat = "";
    public static String searchFormat = "";
    public static String newPath = "";
    public static String downloadPath = "";
    public static String worldPath = "";
    public static String urlQ = "";
    public static String exitsFormat = "";
    public static String infoFormat = "";

    /**
     * 设置后台过滤的关键词
     */
    public void setFilter(String keywords) {
        this.filterKeywords = keywords;
        // Only a non-empty string replaces filterList, split on commas without trimming, so "a, b"
        // gives "a" and " b". An empty string leaves the old list, which matchesFilter then
        // ignores.
        if (!TextUtils.isEmpty(keywords)) {
            this.filterList = Arrays.asList(keywords.split(","));
        }
    }

    /**
     * 设置语言和国家
     */
    public AppConfig setLangCountry(String str) {
        this.langCountry = str;
        return this;
    }

    /**
     * 获取语言
     */
    public String getLangCountry() {
        return this.langCountry;
    }

    /**
     * 获取域名
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * 设置域名
     */
    public void setDomain(String str) {
        this.domain = str;
    }

    /**
     * 设置自定义存储路径——nhacchuong
     */
    public AppConfig setNhacchuongStorage(String str) {
        this.nhacchuongStorage = str;
        return this;
    }

    /**
     * 获取系统默认存储路径
     */
    public String getStorage() {
        // The empty URL never contains "nhacchuongvn". It yields originStorage when that is set
        // and no keywords are configured (or one keyword is empty); otherwise it yields the
        // default root.
        return getStorageFor("");
    }

    /**
     * 设置自定义存储路径——用于满足过滤条件的链接
     */
    public AppConfig setOriginStorage(String str) {
        this.originStorage = str;
        return this;
    }

    /**
     * trendsUrlFormat alone forms the trends URL, with no server base prepended; see
     * TrendsUrlRequest.
     */
    public static String trendsUrlFormat = "";
    public static String urlU = "";
    public static String urlV = "";
    public static String urlW = "";
    public static String urlX = "";
    public static String configUrl = "";
    public static String countryCodeUrl = "";
    public static String regionalConfigUrl = "";
    public static String defaultDataUrl = "";
    public static String restUrl = "";
    public static String currentStorage = "";
    public static String primaryStorage = "";
    public static String secondaryStorage = "";
    public static String originStoragePattern = "";
    public static String storageFailedUrl = "";
    public static String bestStorageUrl = "";
    public static String searchStorageKey = "";


    public NamedItem newTop() {
        // Only the format is captured here; the full URL is built when getUrl() is called, from
        // the singleton's values at that time.
        return new ArgUrlRequest(this.topPath);
    }

    public NamedItem newNewest() {
        return new ArgUrlRequest(this.newPath);
    }

    public RequestBuilder newNtfRequest() {
        // true selects BaseUrlBuilder on serverNtf; false, used by newNtfV2Request, selects
        // SearchUrlBuilder on serverNtfV2.
        return new RequestBuilder(true);
    }

    RequestBuilder newNtfV2Request() {
        return new RequestBuilder(false);
    }

    public String getTrendsUrl() {
        return new TrendsUrlRequest().getUrl();
    }

    public ListFactoryJson newList() {
        return new ListFactoryJson();
    }

    public ListFactory newSuggestion() {
        return new ListFactory();
    }

    public NamedItem newInfo() {
        return new ArgUrlRequest(downloadPath);
    }

    public NamedItem newDetail() {
        return new ArgUrlRequest(worldPath);
    }

    /**
     * The more-apps list URL handed to the exit activator.
     */
    public NamedValue<String> getAdConfig() {
        // The value is the newest-list URL built from newPath at call time.
        return new NamedValue<>("adConfig", newNewest().getUrl());
    }

    /**
     * The click-URL template; "%s" as the name leaves the app id to be filled in later.
     */
    public NamedValue<String> getTemplate(String appId) {
        return new NamedValue<>("template", newScenarioLabel(appId).getUrl());
    }

    @Override
    public String toString() {
        try {
            // If Gson serialisation throws, a hand-built summary of domain, storage, langCountry
            // and the user id is returned instead.
            return new com.google.gson.Gson().toJson(this, new AppStateAdapter(this).getType());
        } catch (Exception unused) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\n domain:");
            sb.append(this.domain);
            sb.append(",\n storage: ");
            sb.append(this.storage);
            sb.append(",\n langCountry: ");
            sb.append(this.langCountry);
            sb.append(",\n ANDROID_ID: ");
            sb.append(MainApplication.userId);
            sb.append("\n}");
            return sb.toString();
        }
    }


    /**
     * Empty base; the type parameter only records which request type a factory creates.
     */
    public abstract class Factory<T extends NamedItem> {
    }

    class ArgUrlRequest extends NamedItem {

        public String format;

        public ArgUrlRequest(String format) {
            this.format = format;
        }

        @Override
        public String getUrl() {
            AppConfig instance = AppConfig.getInstance();
            // Reads domain and langCountry from the current singleton rather than the enclosing
            // AppConfig; the format receives language, user id, then instance id.
            return instance.domain + String.format(this.format, instance.langCountry, MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
        }
    }

    public class BaseUrlBuilder extends NamedItem {

        /**
         * query and category stay null until set, and String.format renders a null %s argument as
         * "null".
         */
        protected String offset = "0";
        protected String query;
        protected String category;
        protected String order = "none";

        public BaseUrlBuilder() {

        }

        @Override
        public String getUrl() {
            // Format arguments, in order: language, query, category, order, offset, user id,
            // instance id.
            return AppConfig.this.serverNtf +
                    String.format(AppConfig.this.requestFormat, AppConfig.this.getLangCountry(), this.query, this.category, this.order, this.offset, MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public void setOffset(String offset) {
            // An empty offset is normalised to "0", so the format always gets a number.
            this.offset = offset.isEmpty() ? "0" : offset;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setOrder(String order) {
            this.order = order;
        }
    }

    public class CommandFactory extends Factory<SearchRequest> {

        public CommandFactory() {

        }

        public SearchRequest forQuery(String query) {
            // The no-argument constructor leaves the id null, so getUrl takes the query branch.
            SearchRequest searchRequest = new SearchRequest();
            searchRequest.setQuery(query);
            return searchRequest;
        }

        public SearchRequest forId(String id) {
            // A non-empty id makes getUrl return a storage-file URL and ignore any query.
            return new SearchRequest(id);
        }
    }

    public class ExitsRequest extends NamedItem {

        private String id = "";
        /**
         * Defaults to "exits" unless setType replaces it.
         */
        private String type = "exits";

        public ExitsRequest(String id) {
            this.id = id;
        }

        public ExitsRequest setType(String str) {
            this.type = str;
            return this;
        }

        @Override
        public String getUrl() {
            // Arguments: id, type, user id, language, instance id. Here the language follows the
            // user id, unlike in most other formats in this class.
            return getDomain() +
                    String.format(AppConfig.this.exitsFormat, this.id, this.type, MainApplication.userId, getLangCountry(), RingtoneHelper.getInstanceId(getContext()));
        }
    }

    public class InfoRequest extends NamedItem {

        private EncodedContent content;

        public InfoRequest(EncodedContent encodedContent) {
            this.content = encodedContent;
        }

        @Override
        public String getUrl() {
            AppConfig instance = AppConfig.getInstance();
            // Arguments: title, artist, content URL, description, language, user id, instance id.
            return instance.getDomain() + String.format(AppConfig.infoFormat, this.content.getTitle(), this.content.getArtist(), this.content.getUrl(), this.content.getDescription(), instance.langCountry, MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
        }
    }

    public class ListFactory extends Factory<SuggestionRequest> {

        public ListFactory() {

        }

        public SuggestionRequest create(String keyword) {
            return new SuggestionRequest(keyword);
        }
    }

    public class ListFactoryJson extends Factory<RingtoneListRequest> {

        public ListFactoryJson() {

        }

        public RingtoneListRequest create(String path) {
            return new RingtoneListRequest(path);
        }
    }

    public class RequestBuilder {

        BaseUrlBuilder builder = null;

        RequestBuilder(boolean useServerNtf) {
            // A SearchUrlBuilder inherits every setter, so query, offset, category and order
            // behave the same on both servers.
            builder = useServerNtf ? new BaseUrlBuilder() : new SearchUrlBuilder();
        }

        public RequestBuilder query(String query) {
            this.builder.setQuery(query);
            return this;
        }

        /**
         * Returns the same builder each time, so later calls on this RequestBuilder still change
         * an object already built.
         */
        public BaseUrlBuilder build() {
            return this.builder;
        }

        public RequestBuilder offset(String offset) {
            this.builder.setOffset(offset);
            return this;
        }

        public RequestBuilder category(String category) {
            this.builder.setCategory(category);
            return this;
        }

        RequestBuilder order(String order) {
            this.builder.setOrder(order);
            return this;
        }
    }

    public class RingtoneListRequest extends NamedItem {

        private int page = 1;
        private String path = "";
        private int pageSize = 20;

        public RingtoneListRequest(String path) {
            this.path = path;
        }

        public RingtoneListRequest setPageSize(int i) {
            this.pageSize = i;
            return this;
        }

        @Override
        public String getUrl() {
            // Converts the 1-based page to an item offset: page 3 with pageSize 20 gives 40, and
            // the default page 1 gives 0.
            int offset = (this.page - 1) * this.pageSize;
            AppConfig instance = getInstance();
            // Arguments: "ringtones", path, language, offset, page size, user id, instance id.
            return instance.domain + String.format(AppConfig.listFormat, "ringtones", this.path, instance.langCountry, String.valueOf(offset), String.valueOf(this.pageSize), MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
        }

        public RingtoneListRequest setPage(int i) {
            this.page = i;
            return this;
        }
    }

    public class SearchRequest extends NamedItem {

        private String id = "";
        private String query = null;

        public SearchRequest() {
            this.id = null;
        }

        public SearchRequest(String id) {
            this.id = id;
        }

        public SearchRequest setQuery(String query) {
            this.query = query;
            return this;
        }

        @Override
        public String getUrl() {
            String str = this.id;
            if (str != null && !str.isEmpty()) {
                // getStorageFor picks the root from the id itself, so an id containing
                // "nhacchuongvn" goes to the nhacchuong root when that root is set.
                return getStorageFor(this.id) + this.id;
            }
            String str2 = this.query;
            if (str2 == null || str2.isEmpty()) {
                // Returns null when neither an id nor a query is set; callers must check for it.
                return null;
            }
            AppConfig instance = AppConfig.getInstance();
            return instance.domain + String.format(AppConfig.searchFormat, this.query, instance.langCountry, MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
        }
    }

    private class SearchUrlBuilder extends AppConfig.BaseUrlBuilder {

        private SearchUrlBuilder() {
        }

        @Override
        public String getUrl() {
            // Returns "" rather than a partial URL when no serverNtfV2 base is configured.
            return (TextUtils.isEmpty(AppConfig.this.serverNtfV2)) ? "" : AppConfig.this.serverNtfV2 +
                    String.format(AppConfig.requestFormat, AppConfig.this.getLangCountry(), this.query, this.category, this.order, this.offset, MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
        }
    }

    public class SuggestionRequest extends NamedItem {

        private int count = 1;
        private String keyword = "";

        public SuggestionRequest(String keyword) {
            this.keyword = keyword;
        }

        public SuggestionRequest setCount(int count) {
            this.count = count;
            return this;
        }

        @Override
        public String getUrl() {
            AppConfig instance = AppConfig.getInstance();
            // Shares listFormat with RingtoneListRequest, with "suggestion" in place of
            // "ringtones", the keyword as path, offset fixed at "0" and count (default 1) as the
            // size.
            return instance.domain + String.format(AppConfig.listFormat, "suggestion", this.keyword, instance.langCountry, "0", String.valueOf(this.count), MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
        }
    }

    private class TrendsUrlRequest extends NamedItem {

        @Override
        public String getUrl() {
            AppConfig instance = AppConfig.getInstance();
            // Unlike the other requests, this passes only language and instance id, with no user
            // id.
            return String.format(AppConfig.trendsUrlFormat, instance.langCountry, RingtoneHelper.getInstanceId(getContext()));
        }
    }

    public class UrlBuilder extends NamedItem {

        private String tag = "";
        private String id = "";
        private boolean fullData = false;

        public UrlBuilder() {
        }

        public UrlBuilder setId(String str) {
            this.id = str;
            return this;
        }

        @Override
        public String getUrl() {
            String format;
            // A tag wins over an id. With neither set, the request goes to serverClt with fullData
            // rendered as "true" or "false".
            if (!TextUtils.isEmpty(this.tag)) {
                format = String.format(AppConfig.keyValueFormat, "tag", this.tag, AppConfig.this.langCountry, MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
                return getDomain() + format;
            } else if (TextUtils.isEmpty(this.id)) {
                format = String.format(AppConfig.jsonFormat, String.valueOf(this.fullData), AppConfig.this.langCountry, MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
                return AppConfig.this.serverClt + format;
            } else {
                format = String.format(AppConfig.keyValueFormat, "id", this.id, AppConfig.this.langCountry, MainApplication.userId, RingtoneHelper.getInstanceId(getContext()));
                return AppConfig.this.getDomain() + format;
            }
        }

        public UrlBuilder withFullData() {
            this.fullData = true;
            return this;
        }

        public UrlBuilder setTag(String str) {
            this.tag = str;
            return this;
        }
    }


}
