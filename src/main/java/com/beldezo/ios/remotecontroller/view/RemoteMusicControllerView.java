/*
 * A FrameLayout inflated from a layout that follows one media controller chosen from the active
 * sessions and mirrors its state. On attach it asks MediaSessionManager for the sessions through
 * MusicService's component and subscribes to session-list changes. setController swaps the
 * followed controller together with its callback. Every playback or metadata change goes through
 * update, which sets the play button text, the visibility and the track details, and notifies the
 * listener. Detaching removes the session listener and drops the controller.
 */
package com.beldezo.ios.remotecontroller.view;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.model.MusicVisibility;
import com.vera.iphone.lockscreen.R;

import java.util.List;

/**
 * Shows the track of the active media session with previous, play/pause and next buttons. It is shown
 * while a session plays or is paused and gone otherwise, and tells its listener the visibility and the
 * track's artwork. Reading the sessions needs MusicService's notification access.
 */
public class RemoteMusicControllerView extends FrameLayout {

    private static final String TAG = "RemoteMusicController";

    /** Told the artwork of the shown track and when the controller shows or hides. */
    public interface MusicControllerListener {
        void onArtworkChanged(Bitmap bitmap);

        void onMusicVisibilityChanged(MusicVisibility musicVisibility);
    }

    private ImageView artworkView;
    private TextView titleView;
    private TextView artistView;
    private Button playButton;
    private MediaSessionManager sessionManager;
    /**
     * The followed session, or null when there is none; controllerCallback is registered on it
     * only while it is held here.
     */
    private MediaController controller;
    private MusicControllerListener listener;
    /**
     * The last playing state computed by update; the play button reads it to choose between pause
     * and play.
     */
    private boolean playing;
    private Bitmap artwork;

    private final MediaSessionManager.OnActiveSessionsChangedListener sessionsListener =
            new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    // The whole new list is re-evaluated; the previously followed session gets no
                    // preference.
                    setController(controllers);
                }
            };

    private final MediaController.Callback controllerCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            update();
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            update();
        }

        @Override
        public void onSessionDestroyed() {
            // A destroyed session drops the controller without looking at the other sessions; a
            // new one is chosen when the session list next changes.
            setController(null);
        }
    };

    public RemoteMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_music_controller, this);
        artworkView = (ImageView) findViewById(R.id.music_artwork);
        titleView = (TextView) findViewById(R.id.music_title);
        artistView = (TextView) findViewById(R.id.music_artist);
        playButton = (Button) findViewById(R.id.music_play);
        findViewById(R.id.music_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons do nothing while no session is followed.
                if (controller != null) {
                    controller.getTransportControls().skipToPrevious();
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller == null) {
                    return;
                }
                if (playing) {
                    controller.getTransportControls().pause();
                } else {
                    controller.getTransportControls().play();
                }
            }
        });
        findViewById(R.id.music_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.getTransportControls().skipToNext();
                }
            }
        });
        // The view starts hidden until update finds a playing or paused session; update compares
        // against this visibility to decide whether to notify the listener.
        setVisibility(GONE);
    }

    public void setMusicControllerListener(MusicControllerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sessionManager = (MediaSessionManager) getContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        ComponentName musicService = new ComponentName(getContext(), MusicService.class);
        try {
            // Both calls throw SecurityException without notification access; in that case the
            // view stays hidden and nothing is followed.
            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, musicService);
            setController(sessionManager.getActiveSessions(musicService));
        } catch (SecurityException e) {
            // MusicService has no notification access yet
            Log.w(TAG, "no access to media sessions", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // sessionManager is only set in onAttachedToWindow.
        sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
        // Passing null unregisters the callback and runs update, which hides the view and tells
        // the listener GONE if it was shown.
        setController(null);
        super.onDetachedFromWindow();
    }

    /** Follows the first playing session of the list, else its first session. */
    private void setController(List<MediaController> controllers) {
        // The old callback is removed first, so a replaced session no longer triggers update.
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        controller = null;
        if (controllers != null) {
            for (MediaController candidate : controllers) {
                // The first candidate is taken, and a later one replaces it only if it plays while
                // the current pick does not. For sessions [paused A, playing B, playing C] this
                // picks B; if none is playing, the first one stays.
                if (controller == null || isPlaying(candidate.getPlaybackState()) && !isPlaying(controller.getPlaybackState())) {
                    controller = candidate;
                }
            }
        }
        if (controller != null) {
            controller.registerCallback(controllerCallback);
        }
        // update runs even when the choice is unchanged or null, so the visibility is refreshed at
        // once.
        update();
    }

    private static boolean isPlaying(PlaybackState state) {
        // A null playback state counts as not playing.
        return state != null && state.getState() == PlaybackState.STATE_PLAYING;
    }

    private void update() {
        // With no controller the state is null, so playing is false and the view is hidden.
        PlaybackState state = controller == null ? null : controller.getPlaybackState();
        playing = isPlaying(state);
        playButton.setText(playing ? R.string.music_pause : R.string.music_play);
        // Only playing and paused count as shown; buffering, stopped and every other state hide
        // the controller.
        boolean shown = playing || state != null && state.getState() == PlaybackState.STATE_PAUSED;
        // shown first, so that the listener sees the controller shown when the artwork comes
        int visibility = shown ? VISIBLE : GONE;
        // The listener hears only about actual visibility changes, not every update.
        if (visibility != getVisibility()) {
            setVisibility(visibility);
            if (listener != null) {
                listener.onMusicVisibilityChanged(shown ? MusicVisibility.VISIBLE : MusicVisibility.GONE);
            }
        }
        MediaMetadata metadata = controller == null ? null : controller.getMetadata();
        // Title, artist and art are refreshed only while the view is shown; a hidden view keeps
        // its old texts.
        if (shown && metadata != null) {
            titleView.setText(metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
            artistView.setText(metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
            Bitmap art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            // Album art is preferred, with the general art key as the fallback.
            if (art == null) {
                art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
            }
            if (art == null) {
                // placeholder for a track without art
                artworkView.setImageDrawable(new ColorDrawable(Color.GRAY));
            } else if (art != artwork) {
                artworkView.setImageBitmap(art);
                if (listener != null) {
                    listener.onArtworkChanged(art);
                }
            }
            // Storing null after a track without art means the next track with art is always
            // reported, even if it is the same bitmap as before.
            artwork = art;
        }
    }
}
