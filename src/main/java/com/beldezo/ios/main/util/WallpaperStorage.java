/*
 * Turns a wallpaper picked by content URI into a blurred PNG in the app's private files directory
 * and records that file's URI in LockScreenSettings. saveWallpaper decodes, shrinks and scales
 * back up in one pass. Only when that succeeds does it store the path and drop Picasso's cached
 * copy of the file.
 */
package com.beldezo.ios.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a blurred copy of the chosen wallpaper, which the lock screen shows behind its PIN page.
 */
public class WallpaperStorage {

    /** Blurs by shrinking to a sixteenth and scaling back up; stores the copy's path. */
    public static void saveWallpaper(Context context, String uri) {
        // The file name is fixed, so each call overwrites the previous blur.
        File blurredFile = new File(context.getFilesDir(), "blurred_wallpaper.png");
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(blurredFile)) {
            Bitmap wallpaper = BitmapFactory.decodeStream(in);
            // Integer division by 16 with a floor of 1: a 1080 by 1920 image shrinks to 67 by 120,
            // and a 10-pixel-wide one still gets width 1.
            Bitmap small = Bitmap.createScaledBitmap(wallpaper, Math.max(1, wallpaper.getWidth() / 16), Math.max(1, wallpaper.getHeight() / 16), true);
            Bitmap.createScaledBitmap(small, wallpaper.getWidth(), wallpaper.getHeight(), true).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("WallpaperStorage", "saveWallpaper: ", e);
            // On failure the stored path is not updated.
            return;
        }
        LockScreenSettings.setBlurredWallpaperPath(context, Uri.fromFile(blurredFile).toString());
        // This runs after the path is saved, so Picasso re-reads the overwritten file instead of
        // serving the old bitmap from memory.
        Picasso.with(context).invalidate(blurredFile);
    }
}
