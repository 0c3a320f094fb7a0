/*
 * Answers the two device checks the wallpaper feature needs and opens the system picker; both
 * checks read storage state and SDK level afresh at each call.
 */
package com.mivorio.dev230101.app331245;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

/** What the device offers for setting a wallpaper. */
public final class WallpaperSupport {
	/**
	 * "Set picture as" takes a copy of the photo in shared storage, so it is offered while that
	 * storage is mounted.
	 */
	public static boolean isAttachDataSupported() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The system's wallpaper picker can be opened from Android 2.1 (Eclair MR1) on. */
	public static boolean canPickWallpaper() {
		// The tests lower SDK_INT to ECLAIR to make this false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}

	/** Opens the system's wallpaper picker. */
	public static void pickWallpaper(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
