/*
 * Tells the user a network connection is needed; fetching the message reveals the first message
 * view, and confirming opens the system Settings screen before the base confirm runs.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

public class DialogRequireInternet extends BaseConfirmDialog {
    @Override
    protected int getMessageRes() {
        findViewById(R.id.first_message).setVisibility(View.VISIBLE);
        return R.string.msg_toast_connect_network;
    }

    @Override
    protected Intent buildResultIntent(boolean confirmed) {
        // No result intent is supplied for this dialog.
        return null;
    }

    @Override
    protected void onConfirm(boolean confirmed) {
        // Open the system settings so the user can enable a connection
        if (confirmed) {
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1111);
        }
        super.onConfirm(confirmed);
    }
}
