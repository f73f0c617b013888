package com.beldezo.ios.helpers.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.vera.iphone.lockscreen.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until the app's own Application compiles
public class InterstitialTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Interstitial open() throws Exception {
        File image = folder.newFile("ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("img", image.toURI().toString()).putExtra("src", "com.example.app");
        ActivityController<Interstitial> controller = Robolectric.buildActivity(Interstitial.class, intent).setup();
        ImageView adView = controller.get().findViewById(R.id.ivinterstitialad);
        for (long end = System.currentTimeMillis() + 5000; adView.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    @Test
    public void showsTheImageAndOpensTheStorePageOnATap() throws Exception {
        Interstitial activity = open();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivinterstitialad)).getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());

        activity.findViewById(R.id.ivinterstitialad).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Uri.parse("market://details?id=com.example.app"), store.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeFinishes() throws Exception {
        Interstitial activity = open();
        activity.findViewById(R.id.ivexit).performClick();
        assertTrue(activity.isFinishing());
    }
}
