package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.Ringtone;

class UpdateDownloadListener implements ResultCallback<Ringtone> {
    final SearchFragment owner;

    UpdateDownloadListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(NamedValue<Ringtone> value) {
        // Acts only on "UpdateDownload" results while a download row is tracked.
        if (owner.adapter != null && owner.pendingDetailId >= 0) {
            String requestTag = value.getName();
            if (requestTag.equals("UpdateDownload")) {
                Ringtone updated = value.getValue();
                Ringtone ringtone = owner.adapter.getItem(owner.pendingDetailId);

                if (ringtone != null) {
                    ringtone.online(updated.isOnline())
                            .file(updated.getFile());
                }

                // getChildAt returns null when the row is off screen, so emptyView can be
                // null.
                int firstVisible = owner.listView.getFirstVisiblePosition();
                owner.emptyView = owner.listView.getChildAt(owner.pendingDetailId - firstVisible);
            }
        }
    }
}
