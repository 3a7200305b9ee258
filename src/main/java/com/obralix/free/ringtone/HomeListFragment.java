/*
 * Home list fragment showing the ringtones for the current screen key, followed by a list of
 * collections and a list of other apps. bindView finds the views, then either shows the downloaded
 * ringtones at once or starts LoadRingtonesTask. showRingtones fills the ringtone adapter, then
 * starts LoadCollectionsTask and, when the network is up, LoadAppsTask. Each task runs on the
 * shared thread pool and holds the fragment only weakly, so results arriving after the fragment or
 * its activity is gone are dropped. A "ShowCollections" receiver is registered in bindView and
 * unregistered in onDestroyView.
 */
package com.obralix.free.ringtone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obralix.free.ringtone.model.App;
import com.obralix.free.ringtone.model.Collection;
import com.obralix.free.ringtone.model.Ringtone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HomeListFragment extends BaseListFragment<MainActivity> {
    /**
     * Static, so it is shared by every instance: set by loadScreen and read by bindView,
     * showRingtones and onResume.
     */
    public static String screenKey;
    MyTextViewBold collectionTitle;
    RecyclerView ringtoneList;
    RingtoneAdapter ringtoneAdapter;
    MyNestedScrollView scrollView;
    protected ViewHolderCallback collectionClickHandler = new CollectionRowBinder(this);
    protected ViewHolderCallback ringtoneClickHandler = new RingtoneRowBinder(this);
    private ResultCallback<Ringtone> downloadListener = new DownloadUpdateListener(this);
    /**
     * List the adapter shows; showRingtones replaces null or empty input with a new empty list, so
     * it is not null after that call.
     */
    private List<Ringtone> ringtones = new ArrayList<>();
    private RecyclerView collectionList;
    private MyTextViewBold moreAppsTitle;
    private RecyclerView moreAppList;
    private ImageButton searchButton;
    /**
     * Registered in bindView for the "ShowCollections" action and unregistered in onDestroyView.
     */
    private BroadcastReceiver showCollectionsReceiver = new CollectionReceiver(this);

    /**
     * Loads the default collections on a worker thread and shows them with at most one entry
     * removed: the first whose id, name or hashtag equals the query, ignoring case.
     */
    protected static class LoadCollectionsTask extends AsyncTask<String, Void, List<Collection>> {
        private String query;
        private WeakReference<HomeListFragment> fragmentRef;

        private LoadCollectionsTask(HomeListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(String... params) {
            HomeListFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                cancel(true);
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this null
                // result is never shown.
                return null;
            }
            // Stored for onPostExecute, which filters with it; the query does not change what is
            // fetched.
            this.query = params[0];
            return RingtoneRepository.getDefaultCollections();
        }

        @Override
        protected void onPostExecute(List<Collection> list) {
            HomeListFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.hideProgress();
                if (list != null) {
                    try {
                        // Drop the collection the current screen already shows
                        Iterator<Collection> it = list.iterator();
                        while (true) {
                            boolean found = false;
                            if (!it.hasNext()) {
                                break;
                            }
                            Collection collection = it.next();
                            // Only the first match counts; for example, with query "pop", a
                            // collection whose hashtag is "POP" is removed and the loop stops, so
                            // any later match stays.
                            if (collection.getId().equalsIgnoreCase(this.query) || collection.getName().equalsIgnoreCase(this.query) || collection.getHashtag().equalsIgnoreCase(this.query)) {
                                found = true;
                            }
                            if (found) {
                                // The list is changed while its iterator is open, which is only
                                // survivable because the loop breaks straight after; another
                                // it.next() would throw ConcurrentModificationException.
                                list.remove(collection);
                                break;
                            }
                        }
                        fragment.showCollections(list);
                        return;
                    } catch (Exception e) {
                        RingtoneHelper.logException(e);
                        return;
                    }
                }
                return;
            }
            // Fragment or activity gone: the result is discarded.
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.fragmentRef.get().showProgress();
        }
    }

    /**
     * Appends each source ringtone that result does not already contain (by Ringtone.equals) and
     * changes result in place; for example, result [A, B] and source [B, C] become [A, B, C].
     */
    private void mergeRingtones(List<Ringtone> result, List<Ringtone> source) {
        for (Ringtone ringtone : source) {
            if (!result.contains(ringtone)) {
                result.add(ringtone);
            }
        }
    }

    /**
     * Downloaded ringtones come first, then the online ones not among them; the merge works on a
     * copy, so RingtoneHelper's downloaded list is left as it was.
     */
    private List<Ringtone> loadRingtones(Context context) {
        List<Ringtone> list = RingtoneHelper.getOnlineRingtones(context);
        List<Ringtone> ringtones = new ArrayList<>(RingtoneHelper.getDownloadedRingtones());
        mergeRingtones(ringtones, list);
        return ringtones;
    }

    /**
     * On the popular screen the downloaded ringtones are placed first and the loaded ones merged
     * after them; on every other screen the loaded list is passed to syncDownloadedFiles. The view
     * then scrolls to the top and the collections and more apps are reloaded.
     */
    private void showRingtones(List<Ringtone> ringtones) {
        if (ringtones == null || ringtones.size() <= 0) {
            this.ringtones = new ArrayList<>();
        } else {
            this.ringtones = ringtones;
        }
        if ("PopularScreen".equals(screenKey)) {
            this.ringtones = new ArrayList<>(RingtoneHelper.getDownloadedRingtones());
            if (ringtones != null && ringtones.size() > 0) {
                mergeRingtones(this.ringtones, ringtones);
            }
        } else {
            RingtoneHelper.syncDownloadedFiles(this.ringtones);
        }
        // The first call builds the adapter and wires both callbacks; later calls only swap the
        // list and keep those callbacks.
        if (this.ringtoneAdapter == null) {
            this.ringtoneAdapter = new RingtoneAdapter(getHostActivity(), this.ringtones);
            this.ringtoneAdapter.setViewHolderCallback(this.ringtoneClickHandler);
            this.ringtoneAdapter.setResultCallback(this.downloadListener);
            ringtoneList.setAdapter(this.ringtoneAdapter);
        } else {
            this.ringtoneAdapter.setRingtones(this.ringtones);
        }
        if (ringtoneList.getVisibility() != View.VISIBLE) {
            ringtoneList.setVisibility(View.VISIBLE);
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        // These two loads start only once the ringtones are shown, so the sections below fill in
        // after the main list.
        loadCollections("");
        loadMoreApps();
    }

    /**
     * Sets the shared screenKey that showRingtones reads when the result arrives, then loads on
     * the thread pool.
     */
    void loadScreen(String screenKey) {
        HomeListFragment.screenKey = screenKey;
        new LoadRingtonesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, screenKey);
    }

    /**
     * Reuses the list's adapter when it has one, otherwise creates it, then shows the title and
     * list; nothing happens before bindView has found the list.
     */
    private void showMoreApps(List<App> moreApps) {
        if (this.moreAppList != null) {
            MoreAppsAdapter2 adapter = (MoreAppsAdapter2) this.moreAppList.getAdapter();
            if (adapter == null) {
                adapter = new MoreAppsAdapter2(getContext(), moreApps);
                this.moreAppList.setAdapter(adapter);
            } else {
                adapter.setApps(moreApps);
                adapter.notifyDataSetChanged();
            }
            if (this.moreAppsTitle != null) {
                moreAppsTitle.setVisibility(View.VISIBLE);
            }
            this.moreAppList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads downloaded plus online ringtones on the calling thread and hands them to an existing
     * adapter; the ringtones field is left unchanged.
     */
    final void refreshRingtones() {
        List<Ringtone> ringtones = loadRingtones(getContext());
        if (this.ringtoneAdapter != null) {
            this.ringtoneAdapter.setRingtones(ringtones);
        }
        try {
            if (ringtoneList != null) {
                ringtoneList.scrollToPosition(0);
            }
        } catch (Exception e2) {
            RingtoneHelper.logException(e2, "update ListView failed");
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Wrapped because bindView registers the receiver last, so an earlier failure there
            // leaves it unregistered, and unregistering it then throws IllegalArgumentException.
            getHostActivity().unregisterReceiver(showCollectionsReceiver);
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs under the static screenKey, which holds the last key set by any instance.
        AnalyticsTracker.getInstance().logScreen(getHostActivity(), screenKey);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_list, container, false);
    }

    /**
     * For an empty list the height is set to WRAP_CONTENT, and the title and list visibility
     * are left as they were.
     */
    protected void showCollections(List<Collection> collections) {
        if (this.collectionList != null) {
            CollectionAdapter adapter = (CollectionAdapter) this.collectionList.getAdapter();
            if (adapter == null) {
                // The layout animation is set once, together with the adapter; later updates
                // replay it through scheduleLayoutAnimation.
                this.collectionList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down));
                adapter = new CollectionAdapter(collections);
                adapter.setBinder(this.collectionClickHandler);
                this.collectionList.setAdapter(adapter);
            } else {
                adapter.setCollections(collections);
                this.collectionList.scheduleLayoutAnimation();
            }
            if (collections.size() == 0) {
                this.collectionList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return;
            }
            collectionTitle.setVisibility(View.VISIBLE);
            this.collectionList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindView(View layout) {
        // Any failure is logged, and every step after it is skipped, including the receiver
        // registration.
        try {
            this.ringtoneList = layout.findViewById(R.id.listview_ringtone);
            this.ringtoneList.setLayoutManager(new LinearLayoutManager(getContext()));
            this.ringtoneList.setVisibility(View.VISIBLE);
            this.collectionTitle = layout.findViewById(R.id.text_collection);
            this.collectionList = layout.findViewById(R.id.list_collection);
            this.collectionList.setLayoutManager(new LinearLayoutManager(getContext()));
            this.moreAppsTitle = layout.findViewById(R.id.text_moreapps);
            this.moreAppList = layout.findViewById(R.id.list_moreApp);
            this.moreAppList.setLayoutManager(new LinearLayoutManager(getContext()));
            this.scrollView = layout.findViewById(R.id.container_scrollview);
            this.progressBar = layout.findViewById(R.id.progress_bar_loading);
            this.searchButton = layout.findViewById(R.id.btn_search);
            this.searchButton.setOnClickListener(new SearchClickListener(this));
            // The download screen shows local files at once without a task; every other key loads
            // through loadScreen.
            if ("MyDownloadScreen".equals(screenKey)) {
                showRingtones(RingtoneHelper.getDownloadedRingtones());
            } else {
                loadScreen(screenKey);
            }
            getHostActivity().registerReceiver(this.showCollectionsReceiver, new IntentFilter("ShowCollections"));
        } catch (Exception e) {
            RingtoneHelper.logException(e, "Error: ");
        }
    }

    protected void loadCollections(String query) {
        new LoadCollectionsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    protected void loadMoreApps() {
        // Skipped when offline, so the more apps section keeps what it showed before.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            new LoadAppsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Chooses the source by screen key: the new, top and popular screens have their own loaders,
     * and any other key is passed to searchRingtones. When a loader throws, the online ringtones
     * are shown instead.
     */
    private static class LoadRingtonesTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        private WeakReference<HomeListFragment> fragmentRef;

        private LoadRingtonesTask(HomeListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<Ringtone> doInBackground(String... params) {
            HomeListFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                // AsyncTask calls onCancelled rather than onPostExecute after cancel, so this
                // empty list is not shown.
                return Collections.emptyList();
            }
            try {
                String screen = params[0];
                if ("NewRingtoneScreen".equals(screen)) {
                    return RingtoneRepository.getNewRingtones();
                }
                if ("TopDownloadScreen".equals(screen)) {
                    return RingtoneRepository.getTopRingtones();
                }
                if ("PopularScreen".equals(screen)) {
                    return RingtoneHelper.getOnlineRingtones(fragment.getContext());
                }
                return RingtoneRepository.searchRingtones("", screen);
            } catch (Exception ex) {
                RingtoneHelper.logException(ex);
                return RingtoneHelper.getOnlineRingtones(fragment.getContext());
            }
        }

        @Override
        public void onPostExecute(List<Ringtone> result) {
            HomeListFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                fragment.hideProgress();
                fragment.showRingtones(result);
            }
        }

        @Override
        public void onPreExecute() {
            HomeListFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
            }
            fragment.showProgress();
            super.onPreExecute();
        }
    }

    /**
     * Fetches the app list without checking the fragment first; the result is shown only if the
     * fragment's activity still exists and the list is non-null and non-empty.
     */
    private static class LoadAppsTask extends AsyncTask<String, Integer, List<App>> {
        private WeakReference<HomeListFragment> fragmentRef;

        private LoadAppsTask(HomeListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<App> doInBackground(String... params) {
            return RingtoneRepository.getMoreApps();
        }

        @Override
        public void onPostExecute(List<App> result) {
            super.onPostExecute(result);
            HomeListFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || result == null) {
                cancel(true);
                return;
            }
            // This task never shows the progress bar itself; it only hides it on completion, as
            // the other two loaders also do.
            fragment.hideProgress();
            if (result.size() > 0) {
                fragment.showMoreApps(result);
            }
        }
    }
}
