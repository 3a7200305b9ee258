/*
 * Pages search results on scroll: each scroll event stores the first visible row in
 * SearchFragment.selectionIndex, and reaching the bottom of a list longer than the screen queues
 * and runs another SearchTask for the current query.
 */
package com.obralix.free.ringtone;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    final SearchFragment owner;
    private long lastScrollLoad;

    ListScrollListener(SearchFragment owner) {
        this.owner = owner;
        this.lastScrollLoad = 0L;
    }

    @Override
    public void onScroll(AbsListView list, int firstVisible, int visibleCount, int totalCount) {
        SearchFragment.selectionIndex = firstVisible;
        if (visibleCount >= totalCount || totalCount == 0)
            return;

        if (firstVisible + visibleCount == totalCount) {
            long now = System.currentTimeMillis();
            // Loads only when there are results, no empty-result flag, a non-empty query and more
            // than 1000 ms since the last load; a second bottom hit 400 ms later is ignored.
            if (owner.hasResults
                && !SearchFragment.emptyResult
                && owner.query != null
                && owner.query.length() > 0
                && now - lastScrollLoad > 1000L) {
                lastScrollLoad = now;
                owner.searchPending = false;
                owner.taskQueue.addTask(new SearchFragment.SearchTask(owner));
                owner.taskQueue.runNextTask();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // no-op
    }
}
