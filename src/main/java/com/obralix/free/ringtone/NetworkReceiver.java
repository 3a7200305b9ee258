/*
 * On each broadcast, starts the more-apps load once the network is available. moreAppsLoaded is
 * set first so later broadcasts skip the load. Otherwise, including every broadcast after loading
 * has started, it hides the home loading spinner.
 */
package com.obralix.free.ringtone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

class NetworkReceiver extends BroadcastReceiver{
    final StartActivity activity;

    NetworkReceiver(StartActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        if(!activity.moreAppsLoaded && NetworkUtil.isNetworkAvailable(context)){
            activity.moreAppsLoaded = true;
            activity.loadAppsTask = new StartActivity.LoadAppsTask(activity);
            // Running on the thread pool executor keeps the task from waiting behind other
            // AsyncTasks on the default serial executor.
            activity.loadAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else
            activity.findViewById(R.id.progress_loading_home).setVisibility(View.GONE);
    }
}
