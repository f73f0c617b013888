/*
 * Groups the bundled wallpaper drawables into a free tier and a premium tier, each constant
 * holding its resource ids in order.
 */
package com.beldezo.ios.main.ui.settings;

import com.vera.iphone.lockscreen.R;

/**
 * The bundled wallpapers, free and premium.
 */
public enum WallpaperSource {
    STANDARD(R.drawable.wallpaper_standard_1, R.drawable.wallpaper_standard_2),
    PREMIUM(R.drawable.wallpaper_premium_1, R.drawable.wallpaper_premium_2);

    public final int[] wallpapers;

    /**
     * The varargs array is exactly as long as the ids passed, two per tier here.
     */
    WallpaperSource(int... wallpapers) {
        this.wallpapers = wallpapers;
    }
}
