/*
 * Updates the HomeListFragment list when a named result called "UpdateDownload" arrives. Results
 * are ignored unless the adapter exists and pendingDetailPosition is non-negative. On the popular
 * screen the whole list is reloaded. Otherwise the online flag and file are copied into the
 * pending item, and that one row is refreshed.
 */
package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.Ringtone;

class DownloadUpdateListener implements ResultCallback<Ringtone> {
    final HomeListFragment host;

    DownloadUpdateListener(HomeListFragment fragment) {
        host = fragment;
    }

    @Override
    public void onResult(NamedValue<Ringtone> result) {
        if (host.ringtoneAdapter == null || host.pendingDetailPosition < 0) return;
        if (!result.getName().equals("UpdateDownload")) {
            return;
        }
        if ("PopularScreen".equals(HomeListFragment.screenKey)) {
            host.refreshRingtones();
        } else {
            Ringtone updated = result.getValue();
            Ringtone current = host.ringtoneAdapter.getItem(host.pendingDetailPosition);
            if (current != null)
                current.online(updated.isOnline()).file(updated.getFile());
            // The row is refreshed only when the position is still inside the adapter. For
            // example, a pending position of 5 with 5 items is skipped.
            if (host.ringtoneList.getAdapter().getItemCount() > host.pendingDetailPosition)
                host.ringtoneList.getAdapter().notifyItemChanged(host.pendingDetailPosition);
        }
    }
}
