/*
 * Click handler that closes the Dialog it was built with whenever the view it is attached to is
 * clicked.
 */
package com.obralix.free.ringtone;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final BaseActivity owner;
    final Dialog dialog;

    DismissClickListener(BaseActivity owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
