/*
 * Click handler for a more-apps entry, and the view's tag must be an App. A non-empty app URL is
 * passed with the view's context to f.a.a.c_2.a. Every click logs an event and runs a ClickAppTask
 * on the thread-pool executor with a scenario label built from the app id.
 */
package com.obralix.free.ringtone;

import android.os.AsyncTask;
import android.view.View;

import com.obralix.free.ringtone.model.App;

class MoreAppClickListener implements View.OnClickListener {
    MoreAppClickListener(MoreAppsAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onClick(View v) {
        App app = (App) v.getTag();
        if (!(app.getUrl() == null || app.getUrl().isEmpty())) {
            f.a.a.c_2.a(v.getContext(), app.getUrl());
        }
        AnalyticsTracker.getInstance().logEvent("ClickMoreApp", 1);
        new MoreAppsAdapter.ClickAppTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NamedItem[]{AppConfig.getInstance().newScenarioLabel(app.getId())});
    }

    final MoreAppsAdapter owner;
}
