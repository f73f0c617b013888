/* Stand-in for Google+'s PlusOneButton (the service is gone and not served here): a plain "+1" label. */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PlusOneButton extends TextView {
    /**
     * A tap does nothing here; the real button records a +1.
     */
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }
}
