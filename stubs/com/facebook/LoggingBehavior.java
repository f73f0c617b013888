/* Stand-in for the Facebook SDK's LoggingBehavior (the SDK is not served by any registry here). */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
