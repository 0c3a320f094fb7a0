/*
 * Unlike BrowsingTest, it leaves image loads on their real background executor, so it must sleep
 * and idle the main looper until their results arrive; it asserts nothing and only prints.
 */
package com.mivorio.dev230101.app331245;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: finds the launcher screen through the manifest's MAIN/LAUNCHER
 * entry, as a phone's launcher does, starts it, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first matching entry and throws if the manifest declares none.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
		launch.setClassName(info.packageName, info.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

		// The thumbnails load off the main thread; wait up to five seconds for them.
		RecyclerView grid = (RecyclerView)activity.findViewById(R.id.recycler);
		int shown = 0;
		// Keeps polling while no thumbnail is drawn or fewer than all cells are; 500 passes of 10
		// ms bound the wait.
		for (int i = 0; i < 500 && (shown == 0 || shown < grid.getChildCount()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			// Recounted from zero on each pass, since drawables appear as loads land.
			shown = 0;
			for (int c = 0; c < grid.getChildCount(); c++) {
				if (((ImageView)grid.getChildAt(c).findViewById(R.id.thumbnail)).getDrawable() != null) {
					shown++;
				}
			}
		}
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Thumbnails: " + shown);
	}
}
