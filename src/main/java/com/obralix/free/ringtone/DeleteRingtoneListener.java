/*
 * Dialog click handler that deletes the ringtone shown by DetailActivity. It stops playback,
 * deletes the file through RingtoneHelper, clears the cached downloaded list and resets the
 * ringtone to online with an empty file. It then sends an UpdateDownload result to every list
 * listener, closes the activity and logs the event.
 */
package com.obralix.free.ringtone;

import android.content.DialogInterface;

class DeleteRingtoneListener implements DialogInterface.OnClickListener {
    DeleteRingtoneListener(DetailActivity detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RingtonePlayer.getInstance().stop();
        RingtoneHelper.deleteRingtone(activity.getApplicationContext(), activity.ringtone.getFile(), activity.deleteCallback);
        RingtoneHelper.downloadedRingtones = null;
        // Listeners are notified after this reset, so the UpdateDownload result they get already
        // carries the online flag and the empty file.
        activity.ringtone.online(true).file("");
        for (ResultCallback listener : RingtoneListAdapter.getListeners()) {
            listener.onResult(new NamedValue<>("UpdateDownload", activity.ringtone));
        }
        activity.finish();
        AnalyticsTracker.getInstance().logEvent("DeleteRingtone", 1);
    }

    final DetailActivity activity;
}
