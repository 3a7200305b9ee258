/*
 * Form screen for requesting a ringtone: the user fills in name, singer and email and picks a
 * request type. On submit it checks connectivity, validates the email and the name, builds an info
 * request URL from the fields and sends it on a background task, then clears the name and singer.
 * Tapping a label focuses its matching input, and pausing the screen pauses the shared ringtone
 * player.
 */
package com.obralix.free.ringtone;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class RequestRingtoneActivity extends BaseAdActivity implements View.OnClickListener {
    private EditText nameEdit, singerEdit, mailEdit;
    private View nameError, emailError;
    private RadioGroup typeGroup;

    /**
     * Needs the content view set first; applies one asset font to the radio buttons and inputs,
     * and makes each label clickable so onClick can route it.
     */
    private void initViews() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/UTMHelve_1.ttf");
        ((RadioButton) findViewById(R.id.radioButton_newring)).setTypeface(typeface);
        ((RadioButton) findViewById(R.id.radioButton_update)).setTypeface(typeface);

        nameEdit = findViewById(R.id.edt_name);
        singerEdit = findViewById(R.id.edt_siger);
        mailEdit = findViewById(R.id.edt_mail);

        nameEdit.setTypeface(typeface);
        singerEdit.setTypeface(typeface);
        mailEdit.setTypeface(typeface);
        typeGroup = findViewById(R.id.radioGroup_seclect);
        nameError = findViewById(R.id.name_error);
        emailError = findViewById(R.id.email_error);

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvSinger = (TextView) findViewById(R.id.tv_singer);
        TextView tvMail = (TextView) findViewById(R.id.tv_mail);

        tvName.setOnClickListener(this);
        tvSinger.setOnClickListener(this);
        tvMail.setOnClickListener(this);
    }

    private String getRequestType() {
        // Any checked id other than the new-ring button yields "update", including when nothing is
        // checked (-1).
        return typeGroup.getCheckedRadioButtonId() == R.id.radioButton_newring ? "new" : "update";
    }

    /**
     * The email is kept, so a further request can reuse the same address.
     */
    private void clearInputs() {
        nameEdit.setText("");
        singerEdit.setText("");
        nameEdit.requestFocus();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_new_ring);
        initViews();
        findAdViews();
    }

    public void clickBack(View view) {
        super.onBackPressed();
    }

    public void clickSubmit(View view) {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // Errors from an earlier attempt are hidden before validating again.
            emailError.setVisibility(View.GONE);
            nameError.setVisibility(View.GONE);

            boolean dataOK = true;
            if (!RingtoneHelper.isValidEmail(mailEdit.getText().toString())) {
                dataOK = false;
                emailError.setVisibility(View.VISIBLE);
                mailEdit.requestFocus();
            }
            // Name is checked after email, so when both fail the focus lands on the name field,
            // because the last requestFocus call wins.
            if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                dataOK = false;
                nameError.setVisibility(View.VISIBLE);
                nameEdit.requestFocus();
            }
            if (dataOK) {
                // The URL string is built here from the current field text, so clearing the inputs
                // right after does not change what is sent.
                EncodedContent request = new EncodedContent(nameEdit.getText(), singerEdit.getText(), mailEdit.getText(), getRequestType());
                String postUrl = AppConfig.getInstance().newInfoRequest(request).getUrl();
                new SubmitTask(this).execute(postUrl);
                clearInputs();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.internet_disconnected), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        EditText child;
        switch (v.getId()) {
            case R.id.tv_name:
                child = nameEdit;
                break;
            case R.id.tv_singer:
                child = singerEdit;
                break;
            case R.id.tv_mail:
                child = mailEdit;
                break;
            // Views other than the three labels are ignored.
            default:
                return;
        }
        child.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the user leaves this screen.
        RingtonePlayer.getInstance().pause();
    }

    /**
     * Holds the activity only weakly, so a slow request does not keep a finished screen alive; the
     * response body is discarded and errors are only logged.
     */
    private static class SubmitTask extends AsyncTask<String, Integer, Void> {
        private WeakReference<RequestRingtoneActivity> activityRef;

        private SubmitTask(RequestRingtoneActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... urls) {
            try {
                UrlLoader.downloadText(urls[0], false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.msg_after_request), Toast.LENGTH_LONG).show();
            }
        }
    }
}
