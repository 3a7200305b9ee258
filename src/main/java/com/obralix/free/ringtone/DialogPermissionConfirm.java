/*
 * Asks for storage access only. After the base onCreate it sets one title and message with the
 * Allow/Deny labels. Its result is a "CloseDetailActivity" intent with SendFrom set to the fixed
 * "Dialog" and isApproved.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.os.Bundle;

public class DialogPermissionConfirm extends BaseConfirmDialog {
    @Override
    protected int getTitleRes() {
        return R.string.permission_require;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is cleared so nothing is restored.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setFirstTitle(R.string.permission_storage_title);
        setFirstMessage(R.string.permission_storage);
        setPositiveText(R.string.allow);
        setNegativeText(R.string.deny);
    }

    @Override
    protected Intent buildResultIntent(boolean confirmed) {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", "Dialog");
        intent.putExtra("isApproved", confirmed);
        return intent;
    }
}
