/*
 * Hosts a two-button confirm dialog as an activity. onCreate removes the title bar, inflates
 * getLayoutRes and then calls initViews, which wires both buttons and fills texts from getTitleRes
 * and getMessageRes. Yes, no and back all funnel into onConfirm. The setters look their views up
 * by id, so they only work once setContentView has run, which means from initViews onward.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Yes/no dialog activity. Yes, no and back all end in onConfirm, which broadcasts
 * buildResultIntent (when not null) and finishes. Subclasses pick the texts through
 * getTitleRes/getMessageRes and the setters, and may swap the layout, which needs btn_yes, btn_no,
 * first_title, first_message, second_title and second_message.
 */
public abstract class BaseConfirmDialog extends AppCompatActivity {

    /**
     * One listener class serves both buttons and decides by view id, so any view carrying this
     * listener other than btn_yes reports "no".
     */
    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only btn_yes counts as yes.
            BaseConfirmDialog.this.onConfirm(v.getId() == R.id.btn_yes);
        }
    }

    /**
     * Text for second_message (0 = none); its view stays hidden unless the subclass reveals it.
     */
    protected int getTitleRes() {
        return 0;
    }

    /**
     * Text for first_message (0 = none); shown before a subclass's initViews, which may replace it.
     */
    protected int getMessageRes() {
        return 0;
    }

    protected int getLayoutRes() {
        return R.layout.dialog_confirm;
    }

    /**
     * Binds the buttons and shows the title and message texts; overrides call super first.
     */
    protected void initViews(Bundle savedInstanceState) {
        // Two instances are created, but the listener holds no state, so both buttons behave the
        // same apart from the id check.
        findViewById(R.id.btn_yes).setOnClickListener(new ButtonListener());
        findViewById(R.id.btn_no).setOnClickListener(new ButtonListener());
        // A resource id of 0 keeps whatever text the layout already has; any other id replaces it.
        int title = getTitleRes();
        if (title != 0) {
            ((TextView) findViewById(R.id.second_message)).setText(title);
        }
        int message = getMessageRes();
        if (message != 0) {
            ((TextView) findViewById(R.id.first_message)).setText(message);
        }
    }

    /**
     * The default result: CloseDetailActivity from this class's simple name, with isApproved.
     */
    protected Intent buildResultIntent(boolean confirmed) {
        // The action is the bare string "CloseDetailActivity", so a receiver must register for
        // exactly that. SendFrom is the runtime subclass's simple name, so a subclass named X
        // sends "X", and the receiver can tell the dialogs apart.
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", getClass().getSimpleName());
        intent.putExtra("isApproved", confirmed);
        return intent;
    }

    /**
     * A subclass can return null from buildResultIntent to close without broadcasting; finish runs
     * in both cases.
     */
    protected void onConfirm(boolean confirmed) {
        Intent intent = buildResultIntent(confirmed);
        if (intent != null) {
            getApplicationContext().sendBroadcast(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as no; onConfirm finishes the activity.
        onConfirm(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // initViews must follow setContentView, because its findViewById calls need the inflated
        // layout.
        setContentView(getLayoutRes());
        initViews(savedInstanceState);
    }

    // The setters show their view, since the second views (and the default first ones) start hidden.
    private void showText(int viewId, int resId) {
        // The cast requires a TextView or one of its subclasses; Button is one, which lets
        // setPositiveText and setNegativeText reuse this helper.
        TextView view = (TextView) findViewById(viewId);
        view.setText(resId);
        view.setVisibility(View.VISIBLE);
    }

    protected void setFirstTitle(int resId) {
        showText(R.id.first_title, resId);
    }

    protected void setFirstMessage(int resId) {
        showText(R.id.first_message, resId);
    }

    protected void setSecondTitle(int resId) {
        showText(R.id.second_title, resId);
    }

    protected void setSecondMessage(int resId) {
        showText(R.id.second_message, resId);
    }

    protected void setPositiveText(int resId) {
        showText(R.id.btn_yes, resId);
    }

    protected void setNegativeText(int resId) {
        showText(R.id.btn_no, resId);
    }
}
