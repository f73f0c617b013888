/*
 * Static builders for screens made in code. column makes a padded vertical LinearLayout inside a
 * ScrollView and sets it as the activity's content. button, toggle and field then append rows to
 * that column in the order they are called.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The plain settings screens' parts: a scrolling column of rows as the activity's content.
 */
public class SettingsScreen {

    public static LinearLayout column(Activity activity) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        column.setPadding(32, 32, 32, 32);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(column);
        // Replaces any earlier content, so call it once per screen, before adding rows.
        activity.setContentView(scroll);
        return column;
    }

    public static Button button(LinearLayout column, String text, View.OnClickListener listener) {
        Button button = new Button(column.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        column.addView(button);
        return button;
    }

    /**
     * Generic, so the caller gets back the exact widget it passed in, such as a Switch or a
     * CheckBox.
     */
    public static <T extends CompoundButton> T toggle(LinearLayout column, T toggle, String text, boolean checked,
                                                      CompoundButton.OnCheckedChangeListener listener) {
        toggle.setText(text);
        // added first, so that a RadioGroup knows the checked one
        column.addView(toggle);
        // The state is set before the listener is attached, so the initial value does not trigger
        // a save.
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(listener);
        return toggle;
    }

    public static EditText field(LinearLayout column, String hint, String text) {
        EditText field = new EditText(column.getContext());
        field.setHint(hint);
        field.setText(text);
        column.addView(field);
        return field;
    }
}
