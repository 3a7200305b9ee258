/*
 * Ringtone search screen. bindView registers queryListener with the host activity and passes it
 * the pending search key. TrendsTask fills the list with four fixed keyword rows plus trending
 * keywords. SearchTask fetches the next page for the query, appends it to the shared results and
 * redraws the list. When a task finishes it asks TaskQueue to run the next queued one. page and
 * selectionIndex decide whether the list jumps to the top or keeps its place.
 */
package com.obralix.free.ringtone;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obralix.free.ringtone.model.Collection;
import com.obralix.free.ringtone.model.Ringtone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Ringtone search screen. results, emptyResult, loadDone, page and selectionIndex are static,
 * so every instance shares them.
 */
public class SearchFragment extends BaseListFragment<SearchActivity> {

    static List<Ringtone> results = new ArrayList<>();
    static boolean emptyResult = false;

    String query = "";
    RingtoneListAdapter adapter;
    ListView listView;

    private String currentQuery = "";
    private static boolean loadDone = false;
    boolean hasResults;

    static int page = 0;
    boolean searchPending = false;
    static int selectionIndex;

    TaskQueue taskQueue = new TaskQueue();
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
    private ResultCallback<Ringtone> downloadListener = new UpdateDownloadListener(this);
    QueryListener queryListener = new QueryChangeListener(this);
    private OnItemViewCreatedListener adapterListener = new TagBindListener(this);

    /**
     * Holds the fragment weakly, so a finished or destroyed screen is not kept alive. Each
     * callback checks that the fragment still has a context.
     */
    static class TrendsTask extends AsyncTask<String, Integer, List<Ringtone>> {
        private WeakReference<SearchFragment> fragmentRef;

        TrendsTask(SearchFragment search) {
            fragmentRef = new WeakReference<>(search);
        }

        @Override
        public List<Ringtone> doInBackground(String... params) {
            return RingtoneRepository.getKeywords();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            SearchFragment searchFragment = fragmentRef.get();
            if (searchFragment != null && searchFragment.getContext() != null) {
                searchFragment.showProgress();
            }
        }

        @Override
        public void onPostExecute(List<Ringtone> trends) {
            super.onPostExecute(trends);
            SearchFragment searchFragment = fragmentRef.get();
            if (searchFragment != null && searchFragment.getContext() != null) {
                searchFragment.hideProgress();
                List<Ringtone> keywords = new ArrayList<>(Arrays.asList(
                        Ringtone.newRingtone("", "search_trends", null),
                        Ringtone.newRingtone("", "topnew", ""),
                        Ringtone.newRingtone("", "topdown", ""),
                        Ringtone.newRingtone("", "downworldwide", "")));
                // Only trend entries from index 3 onward are appended after the four fixed rows,
                // and only when more than three arrive.
                if (trends != null && trends.size() > 3) keywords.addAll(trends.subList(3, trends.size() - 1));
                // hasResults is false here because these rows are keywords, not search results.
                searchFragment.hasResults = false;
                selectionIndex = 0;
                searchFragment.updateList(keywords);
            }
        }
    }

    static class SearchTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        private WeakReference<SearchFragment> fragmentRef;

        SearchTask(SearchFragment search) {
            fragmentRef = new WeakReference<>(search);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<Ringtone> doInBackground(String... params) {
            SearchFragment fragment = fragmentRef.get();
            // If the fragment or its host is gone, the task cancels itself and returns an empty
            // list.
            if (fragment == null || fragment.getHostActivity() == null) {
                cancel(true);
                return Collections.emptyList();
            }
            String query = "";
            if (params.length > 0) query = params[0];
            // page is incremented before fetching, so when page starts at 0 the first run fetches
            // page 1.
            page ++;
            try {
                List<Ringtone> ringtones = fetchRingtones(query);
                // Handles hashtag queries of three or more characters that are not special
                // keywords. The host's selected ringtone id, if any, is used as the key and then
                // cleared, so it applies to a single search. When the collection's hashtag is not
                // special, page 1 searches by collection id, and later pages return an empty,
                // non-null list that skips the general search.
                if (ringtones == null && query.startsWith("#") && query.length() > 2) {
                    Ringtone selectedRingtone = fragment.getHostActivity().getSelectedRingtone();
                    String collectionKey = selectedRingtone != null ? selectedRingtone.getId() : query;
                    fragment.getHostActivity().setSelectedRingtone(null);
                    Collection collection = fragment.findCollection(collectionKey);
                    if (collection != null) {
                        ringtones = fetchRingtones(collection.getHashtag());
                        if (ringtones == null) {
                            if (page == 1) {
                                ringtones = RingtoneRepository.searchRingtones("", collection.getId());
                            } else {
                                ringtones = new ArrayList<>();
                            }
                        }
                    }
                } if (ringtones == null) {
                    // Only page 1 starts at the top; later pages keep the scroll position.
                    if (page <= 1) selectionIndex = 0;
                    // Fallback for every query not answered above. For example, "topdown" on page
                    // 2 gets null from fetchRingtones and ends up here as
                    // fetchRingtones("topdown", 2, 0).
                    ringtones = RingtoneRepository.fetchRingtones(query, page, 0);
                }
                AnalyticsTracker.getInstance().logEvent("SearchKeyword", 1);
                return ringtones;
            } catch (Exception ex) {
                RingtoneHelper.logException(ex);
                // Errors become an empty list, which onPostExecute marks as emptyResult.
                return new ArrayList<>();
            }
        }

        /**
         * "topdown" and "topnew" match case-sensitively and answer only on page 1. The two
         * worldwide keywords match ignoring case and are paged. Any other query returns null.
         */
        private List<Ringtone> fetchRingtones(String query) {
            if (query.equals("topdown")) {
                if (page == 1)
                    return RingtoneRepository.getTopRingtones();
            } else if (query.equals("topnew")) {
                if (page == 1)
                    return RingtoneRepository.getNewRingtones();
            } else if ("downworldwide".equalsIgnoreCase(query)) {
                return RingtoneRepository.downloadWorldwide(page);
            } else if ("newworldwide".equalsIgnoreCase(query)) {
                return RingtoneRepository.getNewWorldwideRingtones(page);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Ringtone> result) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return;
            }
            // Non-empty pages are appended to the shared results, so the list grows page by page.
            // The empty-result message appears only when the total is still zero.
            fragment.hasResults = true;
            if (result != null && result.size() > 0) {
                results.addAll(result);
                fragment.updateList(results);
                SearchFragment.emptyResult = false;
            } else {
                emptyResult = true;
            }
            // Setting loadDone lets runNextTask start the next queued task.
            loadDone = true;
            if (results.size() == 0) {
                fragment.showMessage(R.string.empty_result);
            }
            try {
                fragment.hideProgress();
                if (fragment.taskQueue != null) {
                    fragment.taskQueue.runNextTask();
                }
            } catch (Exception ex) {
                RingtoneHelper.logException(ex);
            }
            fragment.getHostActivity().hideKeyboard();
        }

        @Override
        protected void onPreExecute() {
            SearchFragment searchFragment = fragmentRef.get();
            if (searchFragment != null && searchFragment.getContext() != null) {
                fragmentRef.get().showProgress();
                // loadDone stays false while this task runs, so runNextTask waits unless
                // searchPending is set.
                loadDone = false;
            }
        }
    }

    /**
     * Holds SearchTasks in a lazily created queue. runNextTask starts one at a time and puts the
     * rest back.
     */
    class TaskQueue {
        private Queue<SearchTask> tasks = null;

        private TaskQueue() {
        }

        @SuppressWarnings("unchecked")
        TaskQueue addTask(SearchTask task) {
            if (tasks == null) {
                tasks = new LinkedBlockingQueue<>();
            }
            tasks.add(task);
            return this;
        }

        private void clearTasks() {
            try {
                if (tasks != null && tasks.size() > 0)
                    tasks.clear();
            } catch (Exception ex) {
                RingtoneHelper.logException(ex, "clear tasks failed");
            }
        }

        private void addAllTasks(java.util.Collection<SearchTask> incoming) {
            for (SearchTask task : incoming) {
                addTask(task);
            }
        }

        @SuppressWarnings("unchecked")
        final synchronized void runNextTask() {
            // Returns when there is no queue, or when no search is pending and the last load has
            // not finished.
            if (!searchPending && !loadDone || tasks == null) {
                return;
            }
            // Without a network, the queue is left untouched and a message is shown.
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                showMessage(R.string.internet_disconnected);
                return;
            }
            Queue<SearchTask> incoming = tasks;
            // The queue is detached before the wait, so tasks added meanwhile go into a new queue.
            // The remaining old tasks are appended after them.
            tasks = null;
            if (!searchPending) {
                try {
                    // Waits 200 ms on the calling thread, unless a search is pending.
                    Thread.sleep(200);
                } catch (Exception ex) {
                    RingtoneHelper.logException(ex, "Error wait");
                }
            }
            SearchTask next = incoming.poll();
            // A polled task is started only when the query is non-empty; otherwise it is dropped.
            if (next != null && SearchFragment.this.query != null && SearchFragment.this.query.length() > 0) {
                next.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
            }
            addAllTasks(incoming);
        }
    }

    @Override
    public void onDestroy() {
        // Queued tasks are discarded, and the null taskQueue tells running tasks not to start
        // more.
        if (taskQueue != null) {
            taskQueue.clearTasks();
            taskQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            // Rebinds the saved row view for the pending position, then resets the position to -1
            // so this happens once.
            if (pendingDetailRow != null && pendingDetailPosition >= 0) {
                listView.getAdapter().getView(pendingDetailPosition, pendingDetailRow, listView);
                pendingDetailPosition = -1;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            AnalyticsTracker.getInstance().logScreen(getHostActivity(), "SearchScreen");
        } catch (Exception ex) {
            RingtoneHelper.logException(ex, SearchFragment.class.getSimpleName() + "update list view failed");
        }
        super.onResume();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void bindView(View rootView) {
        try {
            listView = (ListView) rootView.findViewById(R.id.listsearch_ringtone);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_loading);
            SearchActivity host = getHostActivity();
            // The listener is registered under this class's name, and the host's pending search
            // key is consumed.
            host.addSearchListener(getClass().getName(), queryListener);
            currentQuery = host.takePendingSearchKey();
            queryListener.setQuery(currentQuery != null ? currentQuery : "");
        } catch (Exception ex) {
            RingtoneHelper.logException(ex, "Error: ");
        }
    }

    /**
     * Posts to the UI thread, so background tasks can call it.
     */
    private void showMessage(int resId) {
        getHostActivity().runOnUiThread(new ToastRunnable(this, resId));
    }

    /**
     * All '#' are removed, and the id, name or hashtag is matched ignoring case. If no collections
     * are stored, a sync is started and null is returned. Errors also give null.
     */
    Collection findCollection(String id) {
        try {
            String name = id.replace("#", "");
            List<Collection> cates = RingtoneRepository.getCollections(false);
            if (cates.size() == 0) {
                RingtoneRepository.startSync();
            }
            for (Collection category : cates) {
                if (name.equalsIgnoreCase(category.getId()) ||
                        name.equalsIgnoreCase(category.getName()) ||
                        name.equalsIgnoreCase(category.getHashtag())) {
                    return category;
                }
            }
        } catch (Exception ex) {
            RingtoneHelper.logException(ex);
        }
        return null;
    }

    /**
     * Appends the given ringtones to the shared results and shows the whole list.
     */
    void addResults(List<Ringtone> list) {
        results.addAll(list);
        updateList(results);
    }

    /**
     * The first call creates the adapter and attaches the item, download and scroll listeners.
     * Later calls swap in the new list and replay the layout animation on page 1. Page 1 or lower
     * resets selectionIndex to 0, so a new search starts at the top.
     */
    void updateList(List<Ringtone> list) {
        if (list != null && list.size() > 0) {
            RingtoneHelper.syncDownloadedFiles(list);
        }
        if (adapter == null) {
            adapter = new RingtoneListAdapter(getHostActivity(), list);
            adapter.setOnItemViewCreatedListener(adapterListener);
            adapter.setRingtoneListener(downloadListener);
            listView.setOnScrollListener(scrollListener);
            listView.setAdapter(adapter);
        } else {
            adapter.setRingtones(list);
            if (page == 1) {
                listView.scheduleLayoutAnimation();
            }
        }
        if (page <= 1)
            selectionIndex = 0;
        listView.clearFocus();
        listView.setSelection(selectionIndex);
        // An empty list wraps its content height, and a non-empty list fills its parent.
        if (list.size() > 0) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (list.size() == 0) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
