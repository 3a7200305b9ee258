/*
 * Dialog click handler whose onClick does nothing; it only holds the DetailActivity it was given.
 */
package com.obralix.free.ringtone;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    NoOpDialogListener(DetailActivity detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    final DetailActivity activity;
}
