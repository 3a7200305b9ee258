/*
 * Restarts the search whenever the query changes: it resets SearchFragment's shared selection,
 * page and empty-result state, then either loads trends for a blank query or shows matching
 * bundled ringtones at once and queues a network SearchTask.
 */
package com.obralix.free.ringtone;

import android.os.AsyncTask;

import com.obralix.free.ringtone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

class QueryChangeListener implements QueryListener {
    final SearchFragment owner;

    QueryChangeListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void setQuery(String queryText) {
        SearchFragment.selectionIndex = 0;
        SearchFragment.page = 0;
        SearchFragment.emptyResult = false;
        owner.searchPending = true;
        owner.query = queryText.trim();

        // A blank query fetches trends only when online; offline it returns and the previous
        // results stay.
        if (owner.query.isEmpty()) {
            if (NetworkUtil.isNetworkAvailable(owner.getContext())) {
                SearchFragment.results.clear();
                new SearchFragment.TrendsTask(owner)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
            return;
        }

        List<Ringtone> defaults = RingtoneHelper.getDefaultRingtones(owner.getContext());
        SearchFragment.results = new ArrayList<>();

        // Case-insensitive substring match, e.g. query "rock" keeps "Classic Rock".
        for (Ringtone r : defaults) {
            String name = r.getName().toLowerCase();
            if (name.contains(owner.query.toLowerCase())) {
                SearchFragment.results.add(r);
            }
        }
        owner.updateList(SearchFragment.results);

        // With full data, the exact queries "topdown" and "topnew" also append the built-in top or
        // new lists before the network search.
        if (SettingsStore.getInstance().isFullData()) {
            if (owner.query.equals("topdown")) {
                owner.addResults(DefaultRingtones.getTopRingtones());
            } else if (owner.query.equals("topnew")) {
                owner.addResults(DefaultRingtones.getNewRingtones());
            }
        }

        if (NetworkUtil.isNetworkAvailable(owner.getContext())) {
            owner.taskQueue.addTask(new SearchFragment.SearchTask(owner));
            owner.taskQueue.runNextTask();
        }
    }
}
