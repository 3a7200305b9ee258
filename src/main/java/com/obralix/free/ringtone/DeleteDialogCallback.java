/*
 * Shows the delete_msg string on the detail screen when a deletion reports completion.
 */
package com.obralix.free.ringtone;

class DeleteDialogCallback implements DeleteCallback {

    final DetailActivity activity;

    DeleteDialogCallback(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleted() {
        this.activity.showMessage(R.string.delete_msg);
    }
}
