/*
 * Applies an "UpdateDownload" result to the ringtone at SearchFragment's pendingDetailPosition,
 * copying its online flag and file, then stores that row's current view in pendingDetailRow;
 * results with other names are ignored.
 */
package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.Ringtone;

class UpdateDownloadListener implements ResultCallback<Ringtone> {
    final SearchFragment owner;

    UpdateDownloadListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(NamedValue<Ringtone> value) {
        // Nothing happens until the adapter exists and pendingDetailPosition is non-negative.
        if (owner.adapter != null && owner.pendingDetailPosition >= 0) {
            String requestTag = value.getName();
            if (requestTag.equals("UpdateDownload")) {
                Ringtone updated = value.getValue();
                Ringtone ringtone = owner.adapter.getItem(owner.pendingDetailPosition);

                if (ringtone != null) {
                    ringtone.online(updated.isOnline())
                            .file(updated.getFile());
                }

                // getChildAt returns null when the row is off screen, so pendingDetailRow can be
                // null.
                int firstVisible = owner.listView.getFirstVisiblePosition();
                // The child index counts from the first visible row: position 12 with row 10 first
                // visible gives child 2.
                owner.pendingDetailRow = owner.listView.getChildAt(owner.pendingDetailPosition - firstVisible);
            }
        }
    }
}
