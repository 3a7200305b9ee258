/*
 * Runs the exit rating dialog. Yes opens the store page and logs a rate click, Later and Cancel
 * just thank the user, and No swaps the buttons for a feedback form whose Send uploads non-blank
 * text in the background. Every choice except No ends with finishAffinity, which finishes this
 * activity and those below it with the same affinity. The dontshowagain setting is stored as true
 * for Yes and No and false for Later.
 */
package com.obralix.free.ringtone;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import rating.store.launcher.PlayStoreLauncher;

public class DialogExitActivity extends AppCompatActivity {
    private Button rateYesButton;
    private Button rateNoButton;
    private Button rateLaterButton;
    private Button rateSendButton;
    private Button rateCancelButton;
    private EditText feedbackForm;

    /**
     * Each button gets its own listener carrying a label that onClick switches on; these label
     * strings must match the ones checked there.
     */
    private void bindButtons() {
        this.feedbackForm = (EditText) findViewById(R.id.feedbackForm);
        rateNoButton = (Button) findViewById(R.id.btn_rate_no);
        this.rateNoButton.setOnClickListener(new ExitButtonListener("No"));
        rateYesButton = (Button) findViewById(R.id.btn_rate_yes);
        this.rateYesButton.setOnClickListener(new ExitButtonListener("Yes"));
        rateLaterButton = (Button) findViewById(R.id.btn_rate_later);
        this.rateLaterButton.setOnClickListener(new ExitButtonListener("Later"));
        rateSendButton = (Button) findViewById(R.id.btn_rate_send);
        this.rateSendButton.setOnClickListener(new ExitButtonListener("Send"));
        rateCancelButton = (Button) findViewById(R.id.btn_rate_cancel);
        this.rateCancelButton.setOnClickListener(new ExitButtonListener("Cancel"));
    }

    /**
     * Turns the dialog into the feedback form: only Send, Cancel and the text field stay visible,
     * under the rate_title heading.
     */
    private void showFeedbackForm() {
        this.rateSendButton.setVisibility(View.VISIBLE);
        this.rateCancelButton.setVisibility(View.VISIBLE);
        this.rateLaterButton.setVisibility(View.GONE);
        this.rateYesButton.setVisibility(View.GONE);
        this.rateNoButton.setVisibility(View.GONE);
        this.feedbackForm.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtMessageDialog)).setText(getString(R.string.rate_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_exit);
        bindButtons();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, whichever button or path closed the dialog.
        StartActivity.setShowRater(true);
        super.onDestroy();
    }

    private class ExitButtonListener implements View.OnClickListener {
        private String label = "";

        public ExitButtonListener(String type) {
            this.label = type;
        }

        @Override
        public void onClick(View v) {
            Activity self = DialogExitActivity.this;
            Boolean dontShowAgain = true;
            if (this.label.equals("Later")) {
                SettingsStore.getInstance().setBoolean("dontshowagain", false);
                Toast.makeText(self, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            } else if (this.label.equals("Yes")) {
                SettingsStore.getInstance().setBoolean("dontshowagain", dontShowAgain);
                Toast.makeText(self, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                PlayStoreLauncher.openStorePage(self, self.getPackageName());
                AnalyticsTracker.getInstance().logEvent("ClickRateApp", 1);
            } else if (this.label.equals("No")) {
                // No returns before finishAffinity, so the activity stays open showing the form.
                DialogExitActivity.this.showFeedbackForm();
                SettingsStore.getInstance().setBoolean("dontshowagain", dontShowAgain);
                return;
            } else if (this.label.equals("Send")) {
                String message = DialogExitActivity.this.feedbackForm.getText().toString();
                // Whitespace-only text such as "   " sends nothing, yet the thanks toast and the
                // close still follow.
                if (!TextUtils.isEmpty(message) && message.trim().length() > 0) {
                    new ExitFeedbackTask().execute(message);
                }
                Toast.makeText(self, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            } else if (this.label.equals("Cancel")) {
                Toast.makeText(self, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            } else {
                // Unknown labels do nothing and leave the dialog open.
                return;
            }
            DialogExitActivity.this.finishAffinity();
        }
    }

    /**
     * Sends the first parameter as feedback tagged "exit" off the main thread; being static, it
     * holds no reference to the activity.
     */
    private static class ExitFeedbackTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            RingtoneRepository.sendFeedback(params[0], "exit");
            return null;
        }
    }
}
