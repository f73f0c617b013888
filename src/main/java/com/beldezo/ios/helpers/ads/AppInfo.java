/*
 * Read-only holder for one entry of an app list: a title, a subtitle, three image URLs and a
 * package name. It has no setters, so every field stays null until a deserializer fills it.
 */
package com.beldezo.ios.helpers.ads;

/*
    One app of the list that otherapps.php returns, filled by Gson
 */
public class AppInfo {
    /**
     * Gson maps JSON keys onto these fields by name by default, so renaming a field stops it from
     * being filled.
     */
    private String title;
    private String subtitle;
    private String iconUrl;
    private String backgroundUrl;
    private String screenUrl;
    private String packageName;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getScreenUrl() {
        return screenUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
