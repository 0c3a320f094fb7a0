/*
 * Starts the intent's screen from the given activity, adding no flags or options.
 */
package com.mivorio.dev230101.app331245;

import android.app.Activity;
import android.content.Intent;

/** Opens the app's screens. */
public final class ActivityNavigator {
	public static void launch(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
