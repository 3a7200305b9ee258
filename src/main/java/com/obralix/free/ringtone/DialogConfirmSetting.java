/*
 * Confirms setting a ringtone; fetching the title also reveals the second message view, and the
 * result is a "confirmSettingRingtone" intent with isApproved.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.view.View;

public class DialogConfirmSetting extends BaseConfirmDialog {
    @Override
    protected int getTitleRes() {
        findViewById(R.id.second_message).setVisibility(View.VISIBLE);
        return R.string.setting_confirm_ring;
    }

    @Override
    protected Intent buildResultIntent(boolean confirmed) {
        Intent intent = new Intent("confirmSettingRingtone");
        intent.putExtra("isApproved", confirmed);
        return intent;
    }
}
