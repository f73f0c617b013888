/*
 * A prompt with three buttons: open the app's store page and remember that the user rated, open
 * the feedback screen, or dismiss. Every button closes this screen.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.beldezo.ios.feedback.FeedbackActivity;
import com.beldezo.ios.main.util.FeedbackStorage;

/**
 * Asks for a rating on the store, or for feedback.
 */
public class RateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SettingsScreen.column(this);
        SettingsScreen.button(column, "Rate", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market link names this app's own package. If no app handles it,
                // startActivity throws before the rated flag below is set.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                // Marked as rated as soon as the store page opens; whether a rating was left is
                // not known here.
                FeedbackStorage.setRated(getApplicationContext(), true);
                finish();
            }
        });
        SettingsScreen.button(column, "Send feedback", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RateActivity.this, FeedbackActivity.class));
                finish();
            }
        });
        SettingsScreen.button(column, "Later", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later only closes the screen and stores nothing.
                finish();
            }
        });
    }
}
