/*
 * A FrameLayout that moves itself with setTranslationY between 0 (expanded) and its height minus
 * the strip (collapsed), driven by touch events routed in from the anchor through onTouch. A drag
 * follows the finger directly. A release, or collapsePanel, animates to one of the three
 * PanelState positions and only then records the state and tells the listener, which also hears
 * every intermediate slide offset. As a Picasso Target it receives the wallpaper bitmap, and
 * update rereads the ringer mode from AudioManager.
 */
package com.beldezo.ios.main.ui.slidingpanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vera.iphone.lockscreen.R;

/**
 * Panel at the bottom of the lock screen's main page, dragged by its anchor. It moves itself
 * vertically: collapsed only its top strip shows, anchored half of it, expanded all of it. It shows
 * the wallpaper as its background, the music artwork over it and a ringer mode icon in the strip.
 */
public class SlidingLayout extends FrameLayout implements Target, View.OnTouchListener {

    /** In order of slide offset: 0, 0.5 and 1 (ordinal / 2). */
    public enum PanelState { COLLAPSED, ANCHORED, EXPANDED }

    public interface PanelExpansionListener {
        void onPanelStateChanged(PanelState state);

        void onPanelSlide(float slideOffset);

        void onPanelAnchored(int anchorId, float anchorOffset);
    }

    /**
     * Height of the strip that always shows: 48 dp in pixels, e.g. 144 px at density 3. It also
     * sizes the square ringer icon.
     */
    private final int stripHeight;
    private final ImageView artworkView;
    private final ImageView ringerView;
    /**
     * Changed only when a settle animation ends, so during a drag or a settle it still holds the
     * previous state.
     */
    private PanelState state = PanelState.COLLAPSED;
    private PanelExpansionListener listener;
    /**
     * The finger's raw Y and the panel's translation at ACTION_DOWN; each move is applied as an
     * offset from these.
     */
    private float downY, downTranslation;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        stripHeight = (int) (48 * getResources().getDisplayMetrics().density);
        artworkView = new ImageView(context);
        artworkView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ringerView = new ImageView(context);
        // A third of the strip as padding on every side leaves the icon the middle third, e.g. 48
        // px of a 144 px square.
        ringerView.setPadding(stripHeight / 3, stripHeight / 3, stripHeight / 3, stripHeight / 3);
        addView(ringerView, new LayoutParams(stripHeight, stripHeight, Gravity.TOP | Gravity.END));
        update();
    }

    public void setPanelExpansionListener(PanelExpansionListener listener) {
        this.listener = listener;
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Translation that leaves the given part (0 to 1) of the panel below the strip showing. */
    private float translationFor(float slideOffset) {
        // Offset 0 gives the whole travel (only the strip on screen) and offset 1 gives 0. E.g.
        // with height 1000 and strip 144, offset 0.5 gives 428.
        return (1 - slideOffset) * (getHeight() - stripHeight);
    }

    private float getSlideOffset() {
        // Inverse of translationFor: a translation of 428 on the same 1000/144 panel gives 0.5.
        return 1 - getTranslationY() / (getHeight() - stripHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-places the panel for its new size so it keeps its recorded state; ordinal / 2 gives
        // 0, 0.5 or 1.
        setTranslationY(translationFor(state.ordinal() / 2f));
    }

    /** The anchor was grabbed: stops any settling so the panel follows the finger. */
    public void onAnchorTouch() {
        // A cancelled property animation does not run its end action, so state keeps its previous
        // value until the next settle ends.
        animate().cancel();
    }

    /** Follows the anchor's drag and, on release, settles in the nearest state. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // raw coordinates, as the anchor moves with the panel
                downY = event.getRawY();
                downTranslation = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The new translation follows the finger's total movement since down, e.g.
                // starting at 428 and dragging 100 px down gives 528.
                float translation = downTranslation + event.getRawY() - downY;
                // Clamped between 0 (expanded) and the collapsed translation, so the panel can't
                // leave its track.
                setTranslationY(Math.max(0, Math.min(translationFor(0), translation)));
                listener.onPanelSlide(getSlideOffset());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds offset × 2 to pick the nearest state: 0.3 gives 0.6, rounded to 1,
                // ANCHORED; 0.8 gives 1.6, rounded to 2, EXPANDED; anything below 0.25 gives
                // COLLAPSED.
                settle(PanelState.values()[Math.round(getSlideOffset() * 2)]);
                break;
        }
        // Consumes every event so the anchor keeps receiving the rest of the gesture.
        return true;
    }

    public void collapsePanel() {
        settle(PanelState.COLLAPSED);
    }

    private void settle(final PanelState target) {
        // Animates for 200 ms from wherever the panel is and reports each frame's offset as a
        // slide.
        animate().translationY(translationFor(target.ordinal() / 2f)).setDuration(200)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        listener.onPanelSlide(getSlideOffset());
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Recorded only once the animation has ended. For ANCHORED the listener
                        // also gets onPanelAnchored with id 0 and offset 0.5.
                        state = target;
                        listener.onPanelStateChanged(target);
                        if (target == PanelState.ANCHORED) {
                            listener.onPanelAnchored(0, 0.5f);
                        }
                    }
                });
    }

    /** Shows the music artwork over the wallpaper, fading it in when animate is set. */
    public void setArtwork(Bitmap bitmap, boolean animate) {
        artworkView.setImageBitmap(bitmap);
        artworkView.setAlpha(animate ? 0 : 1);
        if (animate) {
            artworkView.animate().alpha(1).setDuration(300);
        }
    }

    /** Shows the icon of an AudioManager ringer mode. */
    public void setRingerModeIcon(int ringerMode) {
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                ringerView.setImageResource(R.drawable.ringer_silent);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerView.setImageResource(R.drawable.ringer_vibrate);
                break;
            // Any other mode, normal included, shows the normal icon.
            default:
                ringerView.setImageResource(R.drawable.ringer_normal);
                break;
        }
    }

    /** Re-reads the ringer mode and redraws. */
    public void update() {
        // Also runs from the constructor, so the icon is right from the start.
        setRingerModeIcon(((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        invalidate();
    }

    // Picasso target: the loaded wallpaper becomes the background
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The artwork view is a child, so it stays drawn over this background.
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // On failure the previous background is kept and only a log line is written.
        Log.e("SlidingLayout", "onBitmapFailed: wallpaper not loaded");
    }

    /**
     * Nothing is shown while the wallpaper loads.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
