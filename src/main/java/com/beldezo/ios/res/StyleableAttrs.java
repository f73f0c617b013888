package com.beldezo.ios.res;

import com.vera.iphone.lockscreen.R;

/**
 * Attribute sets that views read with obtainStyledAttributes.
 */
public class StyleableAttrs {
    /** Index 0 the key's label, index 1 whether it shows the back arrow. */
    public static final int[] NumberImageView = {R.attr.numberLabel, R.attr.numberBackButton};
}
