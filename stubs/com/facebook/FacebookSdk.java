/* Stand-in for the Facebook SDK (not served by any registry here): nothing to connect to, so setup does nothing. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }

    /** Turns debug logging on or off. */
    public static void a(boolean enabled) {
    }

    /** Adds a kind of logging that debug mode prints. */
    public static void a(LoggingBehavior behavior) {
    }
}
