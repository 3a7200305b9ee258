/*
 * Shows a dialog-styled activity that asks a random addition sum and reports the outcome by
 * broadcast. onCreate builds the question and stores the expected sum. Both buttons, the back key,
 * an outside touch and destruction all lead into sendResult. sendResult reads the typed answer and
 * broadcasts an "UnlockItem" intent saying whether the confirm button was used and whether the
 * answer matched, then finishes. The resultSent flag lets only the first of these paths broadcast.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import java.util.Random;

public class DialogRingtoneQuestion extends AppCompatActivity {

    protected TextView messageView;
    protected TextView questionView;

    /**
     * Set by the click handler and true only when the confirm button was pressed; onDestroy uses
     * it to skip its own send.
     */
    private boolean answered = false;
    private boolean resultSent = false;

    /**
     * Written by createQuestionText as the sum of two values from 0 to 49, so it always lies in
     * 0..98.
     */
    private int expectedAnswer = 0;

    /**
     * For example, draws of 12 and 30 give the text "12 + 30 = " and set expectedAnswer to 42;
     * this must run before sendResult compares the input.
     */
    private String createQuestionText() {
        Random random = new Random();
        int one = random.nextInt(50);
        int two = random.nextInt(50);
        expectedAnswer = one + two;
        RingtoneHelper.logMessage("questionResult = " + expectedAnswer);

        return String.valueOf(one).concat(" + ").concat(String.valueOf(two)).concat(" = ");
    }

    protected void sendResult(Boolean isApproved) {
        // One result per dialog, so a button or back followed by onDestroy is not sent twice.
        if (resultSent) {
            return;
        }
        resultSent = true;
        boolean isCorrect = false;
        try {
            EditText input = findViewById(R.id.answer);
            // Empty or non-numeric input makes parseInt throw, which the catch logs, so isCorrect
            // stays false and the broadcast is still sent.
            isCorrect = expectedAnswer == Integer.parseInt(input.getText().toString());
        } catch (Exception ex) {
            RingtoneHelper.logException(ex);
        }
        Intent intent = new Intent("UnlockItem");
        intent.putExtra("SendFrom", DialogRingtoneQuestion.class.getSimpleName());
        // True only when sendResult is reached from the confirm button.
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("isCorrect", isCorrect);
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a decline; sendResult already calls finish before the default back
        // handling runs.
        sendResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is emptied before super.onCreate sees it, so a recreated dialog starts with
        // a fresh question and a new expected sum instead of restored views.
        if (savedInstanceState != null)
            savedInstanceState.clear();
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);
        // An outside touch finishes the activity without a button, and onDestroy then reports a
        // decline.
        setFinishOnTouchOutside(true);

        findViewById(R.id.btn_no).setOnClickListener(new ClickHandler());
        findViewById(R.id.answer_btn).setOnClickListener(new ClickHandler());

        messageView = findViewById(R.id.txtMessageDialog);
        messageView.setText(getMessageId());

        questionView = findViewById(R.id.question_txt);
        questionView.setText(createQuestionText());
    }

    @Override
    protected void onDestroy() {
        // Catches every exit that did not go through a button; if a result was already sent,
        // sendResult returns at once.
        if (!answered) {
            sendResult(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (findViewById(R.id.answer) != null) {
            findViewById(R.id.answer).requestFocus();
        }
    }

    /**
     * Protected so a subclass can show a different message resource with the same question flow.
     */
    protected int getMessageId() {
        return R.string.msg_popup_unlock_ringtone;
    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The cancel button sets answered to false, so onDestroy calls sendResult again, but
            // the resultSent guard stops a second broadcast.
            answered = (v.getId() == R.id.answer_btn);
            sendResult(answered);
        }
    }
}
