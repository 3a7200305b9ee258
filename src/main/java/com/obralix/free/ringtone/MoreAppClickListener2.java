/*
 * On a more-apps row click, reads the App from the clicked view's tag, which must hold one. It
 * passes a non-empty URL to f.a.a.c_2.a, sends a scenario-label request for the app id on the
 * thread-pool executor, and logs two analytics events.
 */
package com.obralix.free.ringtone;

import android.os.AsyncTask;
import android.view.View;

import com.obralix.free.ringtone.model.App;

class MoreAppClickListener2 implements View.OnClickListener {

    final MoreAppsAdapter2 adapter;

    MoreAppClickListener2(MoreAppsAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        App app = (App) view.getTag();
        if (app.getUrl() != null && !app.getUrl().isEmpty()) {
            f.a.a.c_2.a(view.getContext(), app.getUrl());
        }
        // Runs even when the app has no URL, so the click is reported either way.
        new MoreAppsAdapter2.RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NamedItem[]{AppConfig.getInstance().newScenarioLabel(app.getId())});
        AnalyticsTracker.getInstance().logEvent("ClickMoreApp", 1);
        AnalyticsTracker.getInstance().logEvent("MoreAppFrListRing", 1);
    }
}
