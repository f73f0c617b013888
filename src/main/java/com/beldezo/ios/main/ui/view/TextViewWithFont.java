/*
 * Sets FontUtils' cached ROBOTO_LIGHT typeface at construction, so any layout that uses this view
 * gets the font without code; a typeface set later replaces it.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldezo.ios.main.util.FontUtils;

/**
 * A text in the app's light font.
 */
public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyTypeface(context, this, FontUtils.FontType.ROBOTO_LIGHT);
    }
}
