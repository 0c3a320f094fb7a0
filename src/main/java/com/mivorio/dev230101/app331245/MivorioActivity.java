/*
 * Builds each screen in a set order on creation: the style overlay and window colour first, then
 * the subclass's layout, then the action bar's Up arrow or hiding. Whether Up is possible comes
 * from the parent class names that subclasses list, checked against the declared activities; the
 * checker caches per key, while the Up click searches again. Each resume logs one view event with
 * the subclass's analytics type and title.
 */
package com.mivorio.dev230101.app331245;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the app's screens. It lays its style over the theme, sets the content and the
 * toolbar, logs each screen view, and goes Up to the first reachable parent screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Tells whether a screen can go Up to a parent that it names. Each screen class shares one
	 * checker, which keeps its answers.
	 */
	public static class ParentReachabilityChecker {
		/**
		 * Answers are kept per key, so the first screen to ask under a key fixes the answer for
		 * every later one.
		 */
		private final Map<String, Boolean> answers = new HashMap<String, Boolean>();

		public boolean isParentReachable(Activity activity, String key) {
			Boolean reachable = answers.get(key);
			if (reachable == null) {
				// The cast throws ClassCastException for an activity that is not a
				// MivorioActivity.
				reachable = findParent((MivorioActivity)activity) != null;
				answers.put(key, reachable);
			}
			return reachable;
		}

		/** Returns the first parent that the screen names and the app declares, or null. */
		static String findParent(MivorioActivity activity) {
			for (String className : activity.getParentClassNamesArray()) {
				try {
					// getActivityInfo throws NameNotFoundException for a class the manifest does
					// not declare, so that name is skipped and the next candidate tried.
					activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
					return className;
				}
				catch (PackageManager.NameNotFoundException e) {
				}
			}
			return null;
		}
	}

	/** Sets the screen's layout. */
	protected abstract void setContentView();

	/** The class names of the screens that Up may go to, first choice first. */
	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/** A detail screen shows the back arrow when its parent is reachable. */
	protected abstract boolean isDetailActivity();

	/** When true, the window takes the theme colour as its background. */
	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/** The style laid over the theme. */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay goes on before super.onCreate so that views inflated afterwards already see
		// its attributes.
		getTheme().applyStyle(getDetailOverridesResId(), true);
		super.onCreate(savedInstanceState);
		if (getHandleCustomWindowColor()) {
			getWindow().setBackgroundDrawable(new ColorDrawable(ThemeColorProvider.getThemeColor(this)));
		}
		setContentView();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				// The arrow shows only on detail screens whose parent is reachable; the tests see
				// it on the content screen and not on the index.
				actionBar.setDisplayHomeAsUpEnabled(isDetailActivity() && isParentReachable());
			}
			else {
				actionBar.hide();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so returning to a screen logs another view;
		// the tests read it as, for example, "Photo Index: View (Wallpapers)".
		Analytics.logEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Searches again instead of using a cached checker, so the target is the first
			// declared parent at click time.
			String parent = ParentReachabilityChecker.findParent(this);
			if (parent != null) {
				// CLEAR_TOP returns to the parent already in the task, closing this screen.
				Intent intent = new Intent().setClassName(this, parent);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
