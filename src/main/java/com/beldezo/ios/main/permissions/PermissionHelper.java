/*
 * Runs the runtime permission flow for one activity. hasPermission checks a single permission and
 * requests it when it is missing. The activity must pass its onRequestPermissionsResult on to this
 * class so that the answer reaches the callback. The request code carries the PermissionType's
 * ordinal, which is mapped back to the type when the result arrives. Instances come only from the
 * Builder.
 */
package com.beldezo.ios.main.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for a permission when it is not held, and tells its callback the answer; the request code
 * is the PermissionType's ordinal.
 */
public class PermissionHelper {
    private final Activity activity;
    private final PermissionCallback callback;

    private PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** True when the permission is held; otherwise asks for it and answers false. */
    public boolean hasPermission(String permission, PermissionType type) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request runs asynchronously. Returning false here means "not yet", and the answer
        // arrives later through onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, type.ordinal());
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Maps the request code back to a type by ordinal, so it only fits codes issued by
        // hasPermission. Reordering PermissionType's constants while a request is pending would
        // report the wrong type.
        PermissionType type = PermissionType.values()[requestCode];
        // A single denied result reports the whole request as denied. The callback gets the type
        // only when every result is granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionsDenied(permissions, type);
                return;
            }
        }
        callback.onPermissionsGranted(permissions, type);
    }

    public interface PermissionCallback {
        void onPermissionsGranted(String[] permission, PermissionType type);

        void onPermissionsDenied(String[] permission, PermissionType type);
    }

    /**
     * Takes the required activity in its constructor and the callback through a chained setter.
     */
    public static class Builder {
        private final Activity activity;
        private PermissionCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionHelper build() {
            return new PermissionHelper(activity, callback);
        }
    }
}
