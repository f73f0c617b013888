/*
 * Four permission categories the app tells apart: wallpaper, camera, location and SMS.
 */
package com.beldezo.ios.main.permissions;

public enum PermissionType {
	WALLPAPER, CAMERA, LOCATION, SMS
}
