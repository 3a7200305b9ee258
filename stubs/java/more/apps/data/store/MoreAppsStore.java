// Stand-in for the more-apps library's store: save keeps the raw more-apps JSON the app fetched,
// in memory.
package more.apps.data.store;

public class MoreAppsStore {
    private static String json;

    public static synchronized void save(String rawJson) {
        json = rawJson;
    }
}
