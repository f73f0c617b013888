/*
 * Each draw pass renders the blurred view into a fresh bitmap one eighth of this layout's size.
 * The bitmap is offset by the difference of the two window positions, so only the area under this
 * layout lands in it. It is then stretched back over the whole layout with bitmap filtering, which
 * softens it, and the children draw on top afterwards. Nothing extra is drawn until a view has
 * been set and the layout has a size.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Draws, behind its children, the part of the given view that lies under it, blurred by drawing
 * it at an eighth of the size and scaling it back up.
 */
public class BlurringRelaltiveLayout extends RelativeLayout {
    private static final int DOWNSCALE = 8;
    /**
     * Filtering smooths the eightfold upscale; without it the enlarged pixels would show as
     * blocks.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] location = new int[2];
    private final int[] blurredLocation = new int[2];
    private View blurredView;

    public BlurringRelaltiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (blurredView != null && getWidth() > 0 && getHeight() > 0) {
            getLocationInWindow(location);
            blurredView.getLocationInWindow(blurredLocation);
            // Math.max(1, …) keeps each side at least one pixel, e.g. a 5 px wide layout still
            // gets a 1 px wide bitmap.
            Bitmap small = Bitmap.createBitmap(Math.max(1, getWidth() / DOWNSCALE), Math.max(1, getHeight() / DOWNSCALE), Bitmap.Config.ARGB_8888);
            Canvas smallCanvas = new Canvas(small);
            smallCanvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
            // E.g. with the blurred view at window y 0 and this layout at y 1200, it translates by
            // -1200, so the part under the layout lands at the bitmap's top.
            smallCanvas.translate(blurredLocation[0] - location[0], blurredLocation[1] - location[1]);
            blurredView.draw(smallCanvas);
            canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        super.dispatchDraw(canvas);
    }
}
