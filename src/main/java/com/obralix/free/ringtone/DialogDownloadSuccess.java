/*
 * Shows a download-success message with yes/no buttons and a "don't show again" checkbox that can
 * also be toggled by its text label. Yes or no sends an "UnlockItem" broadcast with the approval
 * and the checkbox choice, then finishes; back counts as no.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

public class DialogDownloadSuccess extends AppCompatActivity {
    /**
     * Kept equal to the checkbox state and sent with the result.
     */
    protected boolean dontShowAgain = false;
    private CheckBox confirmCheck;

    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The checkbox toggles itself before this runs, while the label flips the flag and
            // pushes it into the checkbox. Both paths then reread the checkbox, so flag and box
            // match, and no result is sent.
            if (v.getId() == R.id.icon_check_popup || v.getId() == R.id.txt_dont_show_popup) {
                if (v.getId() == R.id.txt_dont_show_popup) {
                    DialogDownloadSuccess.this.dontShowAgain = !DialogDownloadSuccess.this.dontShowAgain;
                    DialogDownloadSuccess.this.confirmCheck.setChecked(DialogDownloadSuccess.this.dontShowAgain);
                }
                DialogDownloadSuccess.this.dontShowAgain = DialogDownloadSuccess.this.confirmCheck.isChecked();
                return;
            }
            // Only the two buttons reach here: btn_yes approves, btn_no declines.
            DialogDownloadSuccess.this.sendUnlockBroadcast(v.getId() == R.id.btn_yes);
        }
    }

    protected int getMessageRes() {
        return R.string.msg_down_ringtone_success;
    }

    protected void sendUnlockBroadcast(Boolean approved) {
        Intent intent = new Intent("UnlockItem");
        intent.putExtra("SendFrom", DialogDownloadSuccess.class.getSimpleName());
        intent.putExtra("isApproved", approved);
        intent.putExtra("dontShowAgain", this.dontShowAgain);
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back sends a decline and finishes through sendUnlockBroadcast instead of the default
        // back handling.
        sendUnlockBroadcast(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // Window.FEATURE_NO_TITLE must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_successfull);
        findViewById(R.id.btn_no).setOnClickListener(new ButtonListener());
        findViewById(R.id.btn_yes).setOnClickListener(new ButtonListener());
        this.confirmCheck = findViewById(R.id.icon_check_popup);
        this.confirmCheck.setOnClickListener(new ButtonListener());
        ((TextView) findViewById(R.id.txt_message)).setText(getMessageRes());
        findViewById(R.id.txt_dont_show_popup).setOnClickListener(new ButtonListener());
    }
}
