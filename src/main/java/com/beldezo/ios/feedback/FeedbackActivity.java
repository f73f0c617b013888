/*
 * Collects feedback (a category from a radio group, a description and an email), checks the email,
 * saves it as a draft and hands it to FeedbackSendTask. The task reports back through the
 * SendListener callbacks: onSendingStarted raises the sending flag that blocks further clicks, and
 * onFeedbackSent lowers it. A draft saved earlier is filled back into the form in onCreate. The
 * draft is cleared only after a successful send, so a failed message stays stored for the next
 * visit.
 */
package com.beldezo.ios.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.main.ui.settings.SettingsActivity;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.vera.iphone.lockscreen.R;

public class FeedbackActivity extends AppCompatActivity implements FeedbackSendTask.SendListener {
    private Snackbar successSnackbar;
    private Snackbar sendingSnackbar;
    private Snackbar wrongEmailSnackbar;
    private Snackbar errorSnackbar;
    private FeedbackSendTask sendTask;
    Handler handler = new Handler();
    /**
     * True from onSendingStarted until onFeedbackSent; while set, send clicks are ignored.
     */
    boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.feedback_toolbar);
        setSupportActionBar(toolbar);
        createSnackbars();
        sendTask = new FeedbackSendTask(this);
        setupSendButton();
        // Runs last, after the layout is set, so the fields and radio group it fills already
        // exist.
        restoreDraft();
    }

    private void restoreDraft() {

        FeedbackMessage draft = FeedbackStorage.loadDraft(getApplicationContext());
        // A null draft, or one reporting itself empty, leaves every field blank.
        if (draft != null && !draft.isEmpty()) {
            ((EditText) findViewById(R.id.email_edittext)).setText(draft.getEmail());
            ((EditText) findViewById(R.id.description_edittext)).setText(draft.getDescription());
            // Categories are stored as "index: N". "index: 0" and "index: 1" restore the first and
            // second radio button; any other value, such as "index: -1", checks none.
            int radioNumber = draft.getCategory().equals("index: " + 0) ? 0 : draft.getCategory().equals("index: " + 1) ? 1 : -1;
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.feedback_fragment_radio_group);
            if (radioNumber >= 0) {
                ((RadioButton) radioGroup.getChildAt(radioNumber)).setChecked(true);
            }
        }


    }

    /**
     * All four Snackbars are anchored to the toolbar. onFeedbackSent calls this again, so each
     * result is shown on newly built instances.
     */
    private void createSnackbars() {
        successSnackbar = Snackbar.make(findViewById(R.id.feedback_toolbar), "Message send", Snackbar.LENGTH_SHORT);
        sendingSnackbar = Snackbar.make(findViewById(R.id.feedback_toolbar), "Sending...", Snackbar.LENGTH_LONG);
        wrongEmailSnackbar = Snackbar.make(findViewById(R.id.feedback_toolbar), "Wrong email", Snackbar.LENGTH_SHORT);
        errorSnackbar = Snackbar.make(findViewById(R.id.feedback_toolbar), "Sending error", Snackbar.LENGTH_SHORT);
    }

    /**
     * The draft written before sending is not cleared on failure, which backs the "Message was
     * Saved" text.
     */
    private void showErrorDialog() {
        new MaterialDialog.Builder(this)
                .title("Sending error")
                .content("Please try send it again later. Message was Saved")
                .autoDismiss(true)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void setupSendButton() {
        Button sendButton = (Button) findViewById(R.id.fab);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while a message is being sent sends nothing more.
                if (sending) {
                    return;
                }
                // Each send builds a new task object, so a task used for an earlier message is not
                // executed again.
                sendTask = new FeedbackSendTask(FeedbackActivity.this);
                String email = ((EditText) findViewById(R.id.email_edittext)).getText().toString();
                String description = ((EditText) findViewById(R.id.description_edittext)).getText().toString();
                if (isValidEmail(email)) {
                    // Saving before sending means the text survives if sending fails or the
                    // activity closes mid-send.
                    saveDraft(getSelectedCategory(), description, email);
                    sendingSnackbar.show();
                    sendTask.execute(getSelectedCategory(), description, email);

                } else {
                    // An invalid email sends nothing and leaves any stored draft as it was.
                    wrongEmailSnackbar.show();
                }
            }
        });
    }

    public void saveDraft(String category, String description, String email) {
        FeedbackMessage feedback = new FeedbackMessage(category, description, email, false);
        FeedbackStorage.saveDraft(getApplicationContext(), feedback);
    }

    /**
     * Returns the checked button's position among the group's children, as "index: N". For
     * example, with the second button checked this gives "index: 1". With none checked,
     * getCheckedRadioButtonId returns -1, no view is found, indexOfChild gives -1 and the result
     * is "index: -1".
     */
    public String getSelectedCategory() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.feedback_fragment_radio_group);
        int selectedCategory = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));
        return "index: " + selectedCategory;
    }

    /**
     * matches() tests the whole string against the platform's email pattern, so an empty string or
     * one with surrounding spaces fails.
     */
    boolean isValidEmail(CharSequence target) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();

    }

    @Override
    public void onFeedbackSent(boolean result) {
        sending = false;
        // Hides the long "Sending..." bar if it is still visible or waiting, so it does not linger
        // over the result.
        if (sendingSnackbar.isShownOrQueued()) {
            sendingSnackbar.dismiss();
        }
        createSnackbars();
        if (result) {
            successSnackbar.show();
            FeedbackStorage.clearDraft(getApplicationContext());
            // Waits 800 ms so the success bar can be seen. It then opens SettingsActivity in a
            // cleared task (CLEAR_TASK with NEW_TASK removes the activities below it) and finishes
            // this one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(FeedbackActivity.this, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    FeedbackActivity.this.finish();
                }
            }, 800);
        } else {
            // On failure the form keeps its contents and only the dialog is shown.
            showErrorDialog();
        }
    }

    @Override
    public void onSendingStarted() {
        sending = true;

    }
}
