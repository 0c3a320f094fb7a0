/*
 * Resolves the theme's colorPrimary attribute, following references, and returns the resolved
 * value's raw data as an ARGB colour int.
 */
package com.mivorio.dev230101.app331245;

import android.content.Context;
import android.util.TypedValue;

/** Reads colours from the app's theme. */
public final class ThemeColorProvider {
	/** Returns the theme's primary colour. */
	public static int getThemeColor(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}
}
