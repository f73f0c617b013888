/*
 * A synchronized cache maps each FontType to a Typeface loaded from its asset path on first
 * request, so each font file is read once per process. applyTypeface and the recursive apply both
 * draw from it. apply walks an activity's whole view tree from the decor view and sets the light
 * font on every TextView, so it must run after the content is set, and views added later are
 * missed.
 */
package com.beldezo.ios.main.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's fonts, read once from assets/fonts.
 */
public class FontUtils {

    public enum FontType {
        ROBOTO_LIGHT("fonts/Roboto-Light.ttf"), ROBOTO_THIN("fonts/Roboto-Thin.ttf");

        private final String path;

        FontType(String path) {
            this.path = path;
        }
    }

    private static final Map<FontType, Typeface> typefaces = new EnumMap<>(FontType.class);

    /**
     * Synchronized so two threads asking at once don't both load the same asset; the second gets
     * the cached one.
     */
    public static synchronized Typeface getTypeface(Context context, FontType type) {
        Typeface typeface = typefaces.get(type);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), type.path);
            typefaces.put(type, typeface);
        }
        return typeface;
    }

    public static void applyTypeface(Context context, TextView view, FontType type) {
        view.setTypeface(getTypeface(context, type));
    }

    /** Sets the light font on every text of the activity's screen. */
    public static void apply(Activity activity) {
        apply(activity, activity.getWindow().getDecorView());
    }

    private static void apply(Context context, View view) {
        // TextView subclasses, Button and EditText included, get the font too. The walk stops at a
        // TextView, since it is not a ViewGroup.
        if (view instanceof TextView) {
            applyTypeface(context, (TextView) view, FontType.ROBOTO_LIGHT);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                apply(context, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
