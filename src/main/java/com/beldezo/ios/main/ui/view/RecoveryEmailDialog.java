/*
 * Runs a three-step recovery flow inside a full-size layout: a start page showing the masked
 * recovery email, a confirm page whose button unlocks after a 20-second countdown, and a result
 * page that reports whether the pin code mail went out. A single onClick routes every button by
 * view id and moves the ViewFlipper between children 0, 1 and 2, so the order in which setupViews
 * adds the pages fixes those indexes. Sending goes through PasswordRecoveryService, which reports
 * back through onPostExecute, and a stored last-sent time throttles repeat sends. setSecurityInfo
 * and setOnRecoveryEmailDialog must be called before the confirm, close or sent buttons are
 * tapped, because those paths read both fields without null checks.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.caldano.lockscreentemplate.domain.security.PasswordRecoveryService;
import com.caldano.lockscreentemplate.domain.security.SecurityInfo;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.squareup.picasso.Picasso;
import com.vera.iphone.lockscreen.R;

public class RecoveryEmailDialog extends RelativeLayout implements View.OnClickListener, PasswordRecoveryService.RecoveryCallbacks.RecoveryResultListener {

    private ViewFlipper flipper;
    private TextViewWithFont closeButton;
    private TextViewWithFont startButton;
    private TextViewWithFont confirmButton;
    private TextViewWithFont counterText;
    private TextViewWithFont resultText;


    private SecurityInfo securityInfo;
    /**
     * Receives onCloseRequested from both the close and the sent buttons; it is public and is also
     * set through setOnRecoveryEmailDialog.
     */
    public RecoveryEmailDialogListener listener;

    public RecoveryEmailDialog(Context context) {
        super(context);
        setupViews();
    }

    public RecoveryEmailDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public RecoveryEmailDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup recoveryHolder = (ViewGroup) inflater.inflate(R.layout.recovery_email_dialog, this);

        // The holder's id matches no case in onClick, so taps on the dialog background are
        // consumed and do nothing instead of reaching views behind it.
        recoveryHolder.setOnClickListener(this);

        setWallpaper(recoveryHolder);

        flipper = (ViewFlipper) recoveryHolder.findViewById(R.id.recovery_email_dialog_viewfliper);

        flipper.setInAnimation(getContext(), R.anim.slide_in_right);
        flipper.setOutAnimation(getContext(), R.anim.slide_out_left);
        closeButton = (TextViewWithFont) recoveryHolder.findViewById(R.id.recovery_email_dialog_close);
        // The pages are inflated without a parent and added in start, confirm, sent order, which
        // gives them the flipper indexes 0, 1 and 2 that onClick and sendPinCode use.
        View startholder = inflater.inflate(R.layout.recovery_email_dialog_start, null);
        View confirmholder = inflater.inflate(R.layout.recovery_email_dialog_confirm, null);
        View sendholder = inflater.inflate(R.layout.recovery_email_dialog_sent, null);
        flipper.addView(startholder);
        flipper.addView(confirmholder);
        flipper.addView(sendholder);
        startButton = (TextViewWithFont) startholder.findViewById(R.id.recovery_email_dialog_start_button);
        TextViewWithFont recoveryEmail = (TextViewWithFont) startholder.findViewById(R.id.recovery_email_dialog_email2send);
        confirmButton = (TextViewWithFont) confirmholder.findViewById(R.id.recovery_email_dialog_confirm_button);
        counterText = (TextViewWithFont) confirmholder.findViewById(R.id.recovery_email_dialog_counter_textview);
        // Looked up from this rather than from a page holder; this works because the sent page is
        // already attached to the flipper inside this layout.
        TextViewWithFont sendButton = (TextViewWithFont) this.findViewById(R.id.recovery_email_dialog_sent_button);
        resultText = (TextViewWithFont) this.findViewById(R.id.recovery_email_dialog_sent_result);
        // Default text on the result page, shown until onPostExecute replaces it.
        resultText.setText("Please wait, sending pin code");

        sendButton.setOnClickListener(this);
        sendButton.setEnabled(true);
        closeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Stays disabled until the countdown's onFinish enables it.
        confirmButton.setEnabled(false);

        recoveryEmail.setText(maskEmail(LockScreenSettings.getRecoveryEmail(getContext())));
    }

    public void setWallpaper(ViewGroup flipperSlide) {
        String blurred = LockScreenSettings.getBlurredWallpaperPath(getContext());

        // An empty stored path is replaced with a fixed non-empty string because Picasso rejects
        // empty paths; the load then fails quietly instead of throwing.
        String blurredUri = blurred.isEmpty() ? "test" : blurred;

        ImageView wallpaperView = (ImageView) flipperSlide.findViewById(R.id.recovery_email_dialog_wallpaper_image_view);

        Picasso.with(getContext()).load(blurredUri).into(wallpaperView);

    }

    private String maskEmail(String email) {
        String result;
        if (email.contains("@")) {
            String[] emails = email.split("@", -1);
            if (emails.length > 0) {
                if (emails[0].length() > 2) {
                    String firstFew = emails[0].substring(0, 2);
                    StringBuilder maskedEmail = new StringBuilder(firstFew);
                    for (int i = 0; i < emails[0].length() - firstFew.length(); i++) {
                        maskedEmail.append("*");
                    }
                    result = maskedEmail.append("@").append(emails[1]).toString();
                } else {
                    result = email;
                }
            } else {
                result = "invalid email";
            }
        } else {
            result = "invalid email";
        }
        return result;
    }

    private void startCountdown() {
        // Runs for 20000 ms with a tick every 1000 ms. onTick shows whole seconds left, so 19999
        // ms displays 19, and onFinish turns the confirm button white and enables it.
        new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                counterText.setText(millisUntilFinished / 1000 + "");

            }

            @Override
            public void onFinish() {
                counterText.setText("READY");
                confirmButton.setTextColor(getContext().getResources().getColor(R.color.white));
                confirmButton.setEnabled(true);
            }
        }.start();

    }

    private void sendPinCode() {
        // With no password nothing is sent, yet onClick still flips to the result page, which then
        // keeps its default waiting text.
        if (securityInfo.getPassword() != null) {
            long lastSentTime = LockScreenSettings.getLastPinSentTime(getContext());
            // Example: a last send 120000 ms ago is inside the 300000 ms window, so the result
            // page shows a notice instead of sending.
            long current = System.currentTimeMillis();
            // allow a new pin code mail only five minutes after the last one
            if (current - lastSentTime > 60 * 5 * 1000) {
                // Passes this as the result listener, so the outcome arrives in onPostExecute.
                PasswordRecoveryService.sendForgotenPassword(getContext(), LockScreenSettings.getRecoveryEmail(getContext()), securityInfo.getPassword(), this);
            } else {
                flipper.setDisplayedChild(2);
                resultText.setText("Pin code was successfully send a minute ago, please check your email");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recovery_email_dialog_close:
                listener.onCloseRequested();
                break;
            case R.id.recovery_email_dialog_start_button:
                // Showing the confirm page and starting the countdown together keeps the confirm
                // button locked for the first 20 seconds on that page.
                flipper.setDisplayedChild(1);
                startCountdown();
                break;
            case R.id.recovery_email_dialog_confirm_button:
                sendPinCode();
                // The result page is shown as soon as the send starts, before onPostExecute
                // changes its text.
                flipper.setDisplayedChild(2);
                break;
            case R.id.recovery_email_dialog_sent_button:
                listener.onCloseRequested();
                break;
        }
    }

    public void setOnRecoveryEmailDialog(RecoveryEmailDialogListener listener) {
        this.listener = listener;
    }

    public void setSecurityInfo(SecurityInfo securityInfo) {
        this.securityInfo = securityInfo;
    }

    @Override
    public void onPostExecute(boolean success) {
        if (success) {
            resultText.setText("Pin code successfully send");
            // Only a successful send records the time, so a failed attempt does not start the
            // five-minute wait.
            LockScreenSettings.setLastPinSentTime(getContext(), System.currentTimeMillis());
        } else {
            resultText.setText("Can't send pin code. Make sure you have internet connection");
        }


    }

    public interface RecoveryEmailDialogListener {
        void onCloseRequested();
    }
}
