/*
 * A Robolectric test of the remote music controller view: it must stay hidden with no active media
 * session, show the playing track's title, artist and art once a playing controller appears, and
 * hide again when playback stops. The test records every listener callback in one list so both
 * their order and their values can be checked. Media state is injected through Robolectric's
 * shadows of MediaController and MediaSessionManager, and the main looper is idled after each
 * change so the view's callbacks run.
 */
package com.beldezo.ios.remotecontroller;

import static android.media.MediaMetadata.METADATA_KEY_ALBUM_ART;
import static android.media.MediaMetadata.METADATA_KEY_ARTIST;
import static android.media.MediaMetadata.METADATA_KEY_TITLE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldezo.ios.remotecontroller.model.MusicVisibility;
import com.beldezo.ios.remotecontroller.view.RemoteMusicControllerView;
import com.vera.iphone.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music controller shows while a media session plays. */
@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {

    @Test
    public void showsThePlayingTrackAndHidesWhenPlaybackStops() {
        // A started activity gives the view a window to attach to when it becomes the content
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteMusicControllerView view = new RemoteMusicControllerView(activity, null);
        // Holds callbacks in arrival order; Object lets bitmaps and visibility values sit in the
        // same list.
        List<Object> told = new ArrayList<>();
        view.setMusicControllerListener(new RemoteMusicControllerView.MusicControllerListener() {
            public void onArtworkChanged(Bitmap bitmap) {
                told.add(bitmap);
            }

            public void onMusicVisibilityChanged(MusicVisibility visibility) {
                told.add(visibility);
            }
        });
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // With no active controller, the view is gone right after attaching.
        assertEquals(View.GONE, view.getVisibility());

        // Robolectric's controller answers what its shadow is given, not its session's state
        MediaController controller = new MediaSession(activity, "test").getController();
        Bitmap art = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(METADATA_KEY_TITLE, "Song")
                .putString(METADATA_KEY_ARTIST, "Band").putBitmap(METADATA_KEY_ALBUM_ART, art).build());
        PlaybackState.Builder state = new PlaybackState.Builder();
        shadowOf(controller).setPlaybackState(state.setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        // Registering the controller with the shadow session manager makes it show up as an active
        // session, which the view then picks up.
        shadowOf(activity.getSystemService(MediaSessionManager.class)).addController(controller);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Song", ((TextView) view.findViewById(R.id.music_title)).getText().toString());
        assertEquals("Band", ((TextView) view.findViewById(R.id.music_artist)).getText().toString());
        // Order matters: the visibility change is reported before the artwork.
        assertEquals(Arrays.asList(MusicVisibility.VISIBLE, art), told);

        // Calls the controller's registered callbacks directly with a stopped state, as a real
        // session change would.
        shadowOf(controller).executeOnPlaybackStateChanged(state.setState(PlaybackState.STATE_STOPPED, 0, 0).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
        // The third callback, after VISIBLE and the art, reports GONE.
        assertEquals(MusicVisibility.GONE, told.get(2));
    }
}
