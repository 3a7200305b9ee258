/*
 * Confirmation dialog for resetting the ringtone; the answer goes out as a "confirmResetRingtone"
 * intent carrying isApproved.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.view.View;

public class DialogConfirmResetRingtone extends BaseConfirmDialog {

    @Override
    protected int getTitleRes() {
        // Getting the title also reveals the second message view.
        View view = findViewById(R.id.second_message);
        view.setVisibility(View.VISIBLE);
        return R.string.msg_confirm_reset_ringtone;
    }

    @Override
    protected Intent buildResultIntent(boolean approved) {
        Intent intent = new Intent("confirmResetRingtone");
        intent.putExtra("isApproved", approved);
        return intent;
    }
}
