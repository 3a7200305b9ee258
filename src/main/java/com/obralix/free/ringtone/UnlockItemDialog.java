/*
 * Offers to unlock an item by watching a video. Either button, back or a touch outside sends a
 * single "UnlockItem" broadcast naming the dialog's class and whether the video was chosen, then
 * finishes. Subclasses can change the message by overriding getMessageRes.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class UnlockItemDialog extends AppCompatActivity {
    protected TextView messageView;
    /**
     * True only after btn_watch_video is tapped; onDestroy reads it to skip its fallback decline.
     */
    private boolean watchVideoChosen = false;
    private boolean resultSent = false;

    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UnlockItemDialog.this.watchVideoChosen = v.getId() == R.id.btn_watch_video;
            UnlockItemDialog.this.sendUnlockResult(UnlockItemDialog.this.watchVideoChosen);
        }
    }

    public int getMessageRes() {
        return R.string.msg_popup_unlock_ringtone;
    }

    protected void sendUnlockResult(Boolean isYes) {
        // One result per dialog, so a button or back followed by onDestroy is not sent twice.
        if (this.resultSent) {
            return;
        }
        this.resultSent = true;
        Intent intent = new Intent("UnlockItem");
        // getClass() names the runtime subclass, e.g. "DialogUnlockRingtone", so each subclass
        // reports its own name.
        intent.putExtra("SendFrom", getClass().getSimpleName());
        intent.putExtra("isApproved", isYes);
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        sendUnlockResult(false);
        // The decline is sent before the default back handling runs.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unlock_item);
        // A touch outside closes the dialog, and onDestroy then sends the decline.
        setFinishOnTouchOutside(true);
        findViewById(R.id.btn_no).setOnClickListener(new ButtonListener());
        findViewById(R.id.btn_watch_video).setOnClickListener(new ButtonListener());
        this.messageView = (TextView) findViewById(R.id.txtMessageDialog);
        this.messageView.setText(getMessageRes());
    }

    @Override
    protected void onDestroy() {
        // Any close without a result sent yet (a touch outside) ends with a false result here.
        if (!this.watchVideoChosen) {
            sendUnlockResult(false);
        }
        super.onDestroy();
    }
}
