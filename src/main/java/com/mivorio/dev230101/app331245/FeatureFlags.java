/*
 * Fixed switches: the wallpaper feature is never disabled, as the method always returns false.
 */
package com.mivorio.dev230101.app331245;

/** Switches for the app's optional features. */
public final class FeatureFlags {
	/** Setting a photo as wallpaper is offered. */
	public static boolean isWallpaperDisabled() {
		return false;
	}
}
