package com.mivorio.dev230101.app331245;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it logs each event.
 */
public final class Analytics {
	private static final String TAG = "Analytics";

	public static void logEvent(String type, String action) {
		Log.i(TAG, type + ": " + action);
	}

	public static void logEvent(String type, String action, String label) {
		Log.i(TAG, type + ": " + action + " (" + label + ")");
	}
}
