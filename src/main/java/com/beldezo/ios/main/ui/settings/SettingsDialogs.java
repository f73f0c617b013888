/*
 * Static helpers that each show one material-style dialog and store the choice straight away. One
 * is a single-choice list for a 12 or 24 hour clock, the other a text input for the unlock text.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.vera.iphone.lockscreen.R;

/**
 * The settings screen's dialogs for the clock's format and the unlock text.
 */
public class SettingsDialogs {

    /** timeFormat: 12 or 24 (hours). */
    public static void showTimeFormat(final Activity activity, int timeFormat) {
        // Any value except 24 preselects "12 hours" at index 0.
        new MaterialDialog.Builder(activity)
                .title("Time format")
                .items("12 hours", "24 hours")
                .itemsCallbackSingleChoice(timeFormat == 24 ? 1 : 0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Index 1 is "24 hours", so which == 1 means the 24-hour format. Returning
                        // true accepts the selection.
                        LockScreenSettings.set24HourFormat(activity, which == 1);
                        return true;
                    }
                })
                .show();
    }

    public static void showUnlockText(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title("Unlock text")
                .input(activity.getString(R.string.swipe_to_unlock), FeedbackStorage.getUnlockText(activity, ""), true,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // The input is trimmed, so spaces alone store an empty text.
                                FeedbackStorage.setUnlockText(activity, input.toString().trim());
                            }
                        })
                .show();
    }
}
