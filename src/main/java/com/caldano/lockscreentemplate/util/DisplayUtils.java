/*
 * Reads a display's full size in pixels and converts density-independent pixels to pixels.
 */
package com.caldano.lockscreentemplate.util;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

public class DisplayUtils {

    public static int getWidth(Display display) {
        Point size = new Point();
        // getRealSize includes the area taken by system decorations such as the navigation bar,
        // unlike getSize.
        display.getRealSize(size);
        return size.x;
    }

    public static int getHeight(Display display) {
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    public static float dpToPx(float dp, DisplayMetrics metrics) {
        // For example, 16 dp at a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
