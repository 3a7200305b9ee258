/*
 * Forwards every click to DetailActivity.confirmDelete, whichever view it is attached to, and
 * keeps no other state.
 */
package com.obralix.free.ringtone;

import android.view.View;

/**
 * The delete icon of a downloaded ringtone: asks for confirmation before anything is deleted.
 */
class DeleteClickListener implements View.OnClickListener {
    final DetailActivity activity;

    DeleteClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.confirmDelete();
    }
}
