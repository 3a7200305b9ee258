/*
 * Congratulates the user after a ringtone, alarm or notification sound is set, then optionally
 * collects feedback in two steps. The first yes reveals the input, relabels the button to Send,
 * swaps in the feedback prompt and hides No. The second yes thanks the user, uploads the text on
 * the thread pool and confirms through the base class. No on the first step confirms false.
 */
package com.obralix.free.ringtone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogSettingRingtoneFeedback extends BaseConfirmDialog {
    private String settingType = "";
    private boolean feedbackShown = false;
    /**
     * Overwritten in initViews by the "ringtoneId" extra; together with settingType it forms the
     * upload tag.
     */
    private String ringtoneId = "1000000";

    private static class FeedbackUploadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String message = params[0];
            if (message != null && message.trim().length() > 0) {
                // Blank text sends nothing; the "ring_1000000" tag is used only when no second
                // parameter is passed.
                RingtoneRepository.sendFeedback(message, params.length > 1 ? params[1] : "ring_1000000");
            }
            return null;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ((TextView) findViewById(R.id.btn_yes)).setText(R.string.feedback_message);
        findViewById(R.id.feedback_input).setVisibility(View.GONE);
        // settingType is read before the message text is chosen below, because getMessageRes and
        // getFeedbackMessageRes branch on it.
        this.settingType = getIntent().getStringExtra("confirm_setting_success");
        this.ringtoneId = getIntent().getStringExtra("ringtoneId");
        // Starts at the first step, so the first yes reveals the form rather than sending.
        this.feedbackShown = false;
        ((TextView) findViewById(R.id.first_message)).setText(getMessageRes());
    }

    @Override
    protected int getMessageRes() {
        if (this.settingType.equals("SetAlarmRing")) {
            return R.string.msg_congratulations_new_alarm;
        }
        if (this.settingType.equals("SetSMSRing")) {
            return R.string.msg_congratulations_new_notification;
        }
        return R.string.msg_congratulations_new_ringtone;
    }

    protected int getFeedbackMessageRes() {
        if (this.settingType.equals("SetAlarmRing")) {
            return R.string.msg_feedback_new_alarm;
        }
        if (this.settingType.equals("SetSMSRing")) {
            return R.string.msg_feedback_new_notification;
        }
        return R.string.msg_feedback_new_ringtone;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_feedback_ringtone;
    }

    @Override
    protected void onConfirm(boolean isYes) {
        if (isYes) {
            if (this.feedbackShown) {
                Toast.makeText(getApplicationContext(), R.string.msg_feedback_thank_you, Toast.LENGTH_LONG).show();
                try {
                    String feedbackMessage = String.valueOf(((EditText) findViewById(R.id.feedback_input)).getText());
                    FeedbackUploadTask feedbackTask = new FeedbackUploadTask();
                    // Example: settingType "SetAlarmRing" and ringtoneId "42" give the tag
                    // "SetAlarmRing_42".
                    feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedbackMessage, this.settingType + "_" + this.ringtoneId);
                } catch (Exception e) {
                    RingtoneHelper.logException(e);
                }
                super.onConfirm(true);
            } else {
                this.feedbackShown = true;
                findViewById(R.id.feedback_input).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.btn_yes)).setText(R.string.send);
                ((TextView) findViewById(R.id.first_message)).setText(getFeedbackMessageRes());
                findViewById(R.id.btn_no).setVisibility(View.GONE);
            }
            // The first yes returns here, so the dialog stays open for the second step.
            return;
        }
        super.onConfirm(false);
    }
}
