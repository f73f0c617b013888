/*
 * Edits the recovery e-mail through a field prefilled with the stored address and a save button.
 * The trimmed text is saved only if it matches the platform's e-mail pattern, which also closes
 * the screen. Otherwise a message shows and the screen stays open.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caldano.lockscreentemplate.util.LockScreenSettings;

/**
 * The e-mail address that a forgotten PIN is sent to.
 */
public class RecoveryEmail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SettingsScreen.column(this);
        final EditText email = SettingsScreen.field(column, "Recovery e-mail", LockScreenSettings.getRecoveryEmail(this));
        SettingsScreen.button(column, "Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                // An empty field fails the pattern, so the address cannot be cleared from this
                // screen.
                if (Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    LockScreenSettings.setRecoveryEmail(RecoveryEmail.this, address);
                    finish();
                } else {
                    Toast.makeText(RecoveryEmail.this, "Invalid e-mail", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
