/*
 * Draws a round keypad key: a character or a back arrow on a circle that grows and brightens on
 * press and fades on release. onMeasure makes the view square and derives the diameter and text
 * size. onDraw creates the paints on first use and draws the circle with the current radius and
 * alpha. onTouchEvent starts the animators, whose update listeners change those two values and
 * invalidate. A release that comes before the grow animation ends waits until it finishes.
 */
package com.beldezo.ios.main.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.beldezo.ios.main.util.FontUtils;
import com.vera.iphone.lockscreen.R;

/**
 * Round key that draws either one character or a back arrow on a circle. The circle grows on press
 * and fades on release. Every constructor creates the animators that onTouchEvent starts.
 */
public class NumberImageView extends ImageView {

    private Rect textBounds = new Rect();
    /**
     * Radius and alpha are written by the animators and read in onDraw; both start at 0, so no
     * circle shows until the key is pressed.
     */
    private float radius = 0;
    private float textSize;
    private int alpha;
    private int diameter;
    private Paint circlePaint, textPaint;
    private String text;
    private ValueAnimator showAnimator, hideAnimator;
    /**
     * Set when the show animation ends; onTouchEvent reads it to decide whether a release can
     * start hiding at once.
     */
    boolean animationDone = false;
    private boolean hidePending;
    boolean showBackButton = false;
    private Bitmap backIcon;

    /**
     * Built without attributes, the key has no text and no back button, so onDraw draws nothing of
     * its own.
     */
    public NumberImageView(Context context) {
        super(context);
        setupAnimators();
    }

    public NumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NumberImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null || showBackButton) {

            // The paints are created on the first draw, after onMeasure, so they pick up the
            // textSize computed there; later measures do not change the paint's size.
            if (textPaint == null) setupPaints(getContext());
            if (!showBackButton) {
                // Bounds are taken for the first character only. The text is centred horizontally
                // by its width, and the baseline sits half the glyph height below the centre:
                // diameter 196, width 60 and glyph height 100 give x 68 and baseline 148.
                textPaint.getTextBounds(text, 0, 1, textBounds);
                float textLength = textPaint.measureText(text);

                circlePaint.setAlpha(alpha);
                canvas.drawCircle(diameter / 2f, diameter / 2f, radius, circlePaint);
                final int textBoundsHeight = textBounds.height();
                canvas.drawText(text, diameter / 2 - textLength / 2f, textBoundsHeight / 2f + diameter / 2, textPaint);
            }
            if (showBackButton) {
                circlePaint.setAlpha(alpha);
                canvas.drawCircle(diameter / 2f, diameter / 2f, radius, circlePaint);
                // The arrow bitmap is centred on the circle.
                canvas.drawBitmap(backIcon, (diameter / 2f) - backIcon.getWidth() / 2, (diameter / 2f) - backIcon.getHeight() / 2, null);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        final int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;
        int height;

        // AT_MOST is capped at 500 px and UNSPECIFIED gives 0; the view is then made square on the
        // smaller side.
        if (hSpecMode == MeasureSpec.AT_MOST) {
            height = Math.min(500, hSpecSize);
        } else if (hSpecMode == MeasureSpec.EXACTLY) {
            height = hSpecSize;
        } else {
            height = 0;
        }

        if (wSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(500, wSpecSize);
        } else if (wSpecMode == MeasureSpec.EXACTLY) {
            width = wSpecSize;
        } else {
            width = 0;
        }

        int minSide = Math.min(width, height);
        // Example: exactly 200 by 300 gives a 200 px square, diameter 196 and text size 137.2.
        diameter = (int) (minSide * 0.98f);
        textSize = diameter * 0.7f;
        setMeasuredDimension(minSide, minSide);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                animationDone = false;
                hidePending = false;
                // The click fires on press, not on release, together with the grow animation.
                showAnimator.start();
                performClick();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (animationDone) {
                    hideAnimator.start();
                } else {
                    // hide once the show animation has finished
                    hidePending = true;
                }
            }
        }
        // Every event is consumed, so the view receives the rest of the gesture.
        return true;
    }


    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributesArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberImageView, 0, 0);

        text = attributesArray.getString(R.styleable.NumberImageView_numberLabel);
        showBackButton = attributesArray.getBoolean(R.styleable.NumberImageView_numberBackButton, false);
        Log.e("numberImageView", "BACK BUTTON" + showBackButton);
        attributesArray.recycle();
        if (showBackButton) {
            // The arrow is decoded only when the back button attribute is set, and onDraw draws it
            // only in that case.
            backIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp);
        }
        setupAnimators();
    }

    protected void setupAnimators() {
        // Grows the radius to 0.8 of the half-diameter and alpha up to 192 (0.8 × 240) in 150 ms.
        showAnimator = ValueAnimator.ofFloat(0, 0.8f);
        // setFrameDelay is static, so the 5 ms delay applies to every animator in the process.
        ObjectAnimator.setFrameDelay(5);
        showAnimator.setDuration(150);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                radius = (diameter / 2f) * animatedValue;
                alpha = (int) (animatedValue * 240);
                invalidate();
            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
                if (hidePending) {
                    hideAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });


        // Only alpha changes on hide, so the circle fades at its full grown radius, starting at
        // 144 (0.8 × 180) and falling to 0.
        hideAnimator = ValueAnimator.ofFloat(0.8f, 0);
        hideAnimator.setDuration(150);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                alpha = (int) (animatedValue * 180);
                invalidate();
            }
        });
    }


    private void setupPaints(Context context) {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontUtils.getTypeface(context, FontUtils.FontType.ROBOTO_THIN));

        circlePaint = new Paint();
        circlePaint.setColor(Color.argb(180, 255, 255, 255));
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
    }
}
