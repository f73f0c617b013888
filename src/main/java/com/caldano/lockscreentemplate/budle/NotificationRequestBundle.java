/*
 * Wraps the list of package names whose notifications a request asks for; the list is kept as
 * given, not copied.
 */
package com.caldano.lockscreentemplate.budle;

import java.util.ArrayList;

/**
 * The packages whose posted notifications the lock screen asks for.
 */
public class NotificationRequestBundle {
    private final ArrayList<String> packages;

    public NotificationRequestBundle(ArrayList<String> packages) {
        this.packages = packages;
    }

    public ArrayList<String> getPackages() {
        return packages;
    }
}
