/*
 * Static getters and setters over one private SharedPreferences file. Each call opens the file
 * through prefs and writes with apply, so a write shows in memory at once and reaches disk later.
 * Each value has its own key, and getters fall back to fixed defaults when a key is absent. The
 * draft's three fields are saved and cleared together, and the e-mail key alone marks whether a
 * draft exists.
 */
package com.beldezo.ios.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import com.beldezo.ios.feedback.FeedbackMessage;

/**
 * Values the user's use of the app leaves: text sizes and the unlock text of the lock screen, the
 * screen-off timeout to restore, how often the lock screen showed, the rated and premium flags, and
 * the feedback draft.
 */
public class FeedbackStorage {
    private static final String PREFS = "feedback_storage";
    private static final String TIME_TEXT_SIZE = "time_text_size";
    private static final String DATE_TEXT_SIZE = "date_text_size";
    private static final String UNLOCK_TEXT = "unlock_text";
    private static final String SCREEN_OFF_TIMEOUT = "screen_off_timeout";
    private static final String LOCK_SCREEN_SHOWS = "lock_screen_shows";
    private static final String RATED = "rated";
    private static final String PREMIUM = "premium";
    private static final String DRAFT_CATEGORY = "draft_category";
    private static final String DRAFT_DESCRIPTION = "draft_description";
    private static final String DRAFT_EMAIL = "draft_email";

    /**
     * Every call names the same file, so all methods share one set of values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static float sp(Context context, float size) {
        // Converts sp to pixels with the current display metrics, which include the font scale;
        // e.g. 18 sp at density 3 and font scale 1 gives 54 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    /** In pixels. */
    public static float getTimeTextSize(Context context) {
        // The 72 sp default is computed at read time, so it follows the current font scale; a
        // stored value is returned unchanged.
        return prefs(context).getFloat(TIME_TEXT_SIZE, sp(context, 72));
    }

    /** In pixels. */
    public static float getDateTextSize(Context context) {
        return prefs(context).getFloat(DATE_TEXT_SIZE, sp(context, 18));
    }

    /** The user's unlock text, or the given one while the user has set none. */
    public static String getUnlockText(Context context, String defaultText) {
        // "" stands for unset, so storing an empty text reads the same as never storing one.
        String text = prefs(context).getString(UNLOCK_TEXT, "");
        return text.isEmpty() ? defaultText : text;
    }

    /** Empty, the lock screen shows its own text again. */
    public static void setUnlockText(Context context, String text) {
        prefs(context).edit().putString(UNLOCK_TEXT, text).apply();
    }

    public static void saveScreenOffTimeout(Context context, int timeout) {
        prefs(context).edit().putInt(SCREEN_OFF_TIMEOUT, timeout).apply();
    }

    public static int getScreenOffTimeout(Context context) {
        // Returns 15000 when nothing was saved.
        return prefs(context).getInt(SCREEN_OFF_TIMEOUT, 15000);
    }

    public static void onLockScreenAttached(Context context) {
        // Read, add one, write: the counter starts at 0, so the first call stores 1.
        prefs(context).edit().putInt(LOCK_SCREEN_SHOWS, prefs(context).getInt(LOCK_SCREEN_SHOWS, 0) + 1).apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(RATED, rated).apply();
    }

    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean(PREMIUM, false);
    }

    public static void setPremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean(PREMIUM, premium).apply();
    }

    /** The unsent feedback message, or null. */
    public static FeedbackMessage loadDraft(Context context) {
        SharedPreferences prefs = prefs(context);
        // Only DRAFT_EMAIL is checked. With it present, a missing category or description reads as
        // "", and the fourth constructor argument is always false.
        if (!prefs.contains(DRAFT_EMAIL)) {
            return null;
        }
        return new FeedbackMessage(prefs.getString(DRAFT_CATEGORY, ""), prefs.getString(DRAFT_DESCRIPTION, ""),
                prefs.getString(DRAFT_EMAIL, ""), false);
    }

    public static void saveDraft(Context context, FeedbackMessage message) {
        // All three fields go in one edit, so they are applied together.
        prefs(context).edit().putString(DRAFT_CATEGORY, message.getCategory())
                .putString(DRAFT_DESCRIPTION, message.getDescription()).putString(DRAFT_EMAIL, message.getEmail()).apply();
    }

    public static void clearDraft(Context context) {
        // Removing DRAFT_EMAIL is what makes loadDraft return null afterwards.
        prefs(context).edit().remove(DRAFT_CATEGORY).remove(DRAFT_DESCRIPTION).remove(DRAFT_EMAIL).apply();
    }
}
