/*
 * Reads a WallpaperSource from the intent and shows each of its drawable ids as a tappable image
 * on a SettingsScreen column. A tap on a PREMIUM source's image by a user without premium opens
 * InAppBilling and leaves this screen open. Otherwise the tap turns the resource into an
 * android.resource URI, saves it through WallpaperStorage and LockScreenSettings, and finishes
 * with RESULT_OK.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldezo.ios.main.ui.settings.InAppBilling;
import com.beldezo.ios.main.ui.settings.SettingsScreen;
import com.beldezo.ios.main.ui.settings.WallpaperSource;
import com.beldezo.ios.main.ui.settings.prefs.AppSettings;
import com.beldezo.ios.main.util.WallpaperStorage;
import com.caldano.lockscreentemplate.util.LockScreenSettings;

/**
 * The bundled wallpapers of the source in the "wallpaper.resource" extra: a tap on one makes it the
 * lock screen's wallpaper, or, for a premium one and a user without premium, opens the purchase.
 */
public class PreloadedWallpapersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present; there is no fallback source.
        final WallpaperSource source = (WallpaperSource) getIntent().getSerializableExtra("wallpaper.resource");
        LinearLayout column = SettingsScreen.column(this);
        for (final int wallpaper : source.wallpapers) {
            ImageView image = new ImageView(this);
            image.setImageResource(wallpaper);
            image.setAdjustViewBounds(true);
            // 16 raw pixels above and below each image, not scaled by density.
            image.setPadding(0, 16, 0, 16);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (source == WallpaperSource.PREMIUM && !AppSettings.getInstance().isPremium()) {
                        startActivity(new Intent(PreloadedWallpapersActivity.this, InAppBilling.class));
                        // Returns without setting a result, so the screen is still there for
                        // another choice when the purchase screen closes.
                        return;
                    }
                    String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + wallpaper;
                    WallpaperStorage.saveWallpaper(PreloadedWallpapersActivity.this, uri);
                    LockScreenSettings.setWallpaperPath(PreloadedWallpapersActivity.this, uri);
                    setResult(RESULT_OK);
                    finish();
                }
            });
            column.addView(image);
        }
    }
}
