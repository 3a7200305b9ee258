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
        if (owner.adapter != null && owner.downloadPosition >= 0) {
            String requestTag = value.getName();
            if (requestTag.equals("UpdateDownload")) {
                Ringtone updated = value.getValue();
                Ringtone ringtone = owner.adapter.getItem(owner.downloadPosition);

                if (ringtone != null) {
                    ringtone.online(updated.isOnline())
                            .file(updated.getFile());
                }

                // getChildAt returns null when the row is off screen, so downloadingView can be
                // null.
                int firstVisible = owner.listView.getFirstVisiblePosition();
                owner.downloadingView = owner.listView.getChildAt(owner.downloadPosition - firstVisible);
            }
        }
    }
}
