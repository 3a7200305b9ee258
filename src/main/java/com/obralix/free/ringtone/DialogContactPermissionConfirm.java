/*
 * Asks for storage and contact access in one dialog. After the base onCreate it fills two title
 * and message pairs and the Allow/Deny labels. Its result is a "CloseDetailActivity" intent tagged
 * with this class's simple name and isApproved.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class DialogContactPermissionConfirm extends BaseConfirmDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is emptied first, so the base onCreate restores nothing from a previous
        // instance.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setFirstTitle(R.string.permission_storage_title);
        setFirstMessage(R.string.permission_storage);
        setSecondTitle(R.string.permission_contact_title);
        setSecondMessage(R.string.permission_contact);
        setPositiveText(R.string.allow);
        setNegativeText(R.string.deny);
    }

    @Override
    public int getTitleRes() {
        findViewById(R.id.second_message).setVisibility(View.VISIBLE);
        return R.string.permission_require;
    }

    @Override
    protected Intent buildResultIntent(boolean confirmed) {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", DialogContactPermissionConfirm.class.getSimpleName());
        intent.putExtra("isApproved", confirmed);
        return intent;
    }
}
