/*
 * Maps an integer level to a boxed icon resource id.
 */
package com.caldano.lockscreentemplate.callback;

public interface NotificationIconProvider {
    Integer getIconResource(int level);
}
