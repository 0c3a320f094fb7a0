package com.mivorio.dev230101.app331245;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev230101.app331245.ads.BannerPlacement;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ad network's banner loader, which is not rebuilt here: it shows a plain
 * placeholder banner in the given layout, and hides it.
 */
public final class AdBannerLoader {
	/** The banner shown last. */
	private static WeakReference<View> banner = new WeakReference<View>(null);

	public static void load(Activity activity, LinearLayout layout, BannerPlacement placement) {
		TextView view = new TextView(activity);
		view.setText("Ad");
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(0xFFFFE082);
		view.setGravity(Gravity.CENTER);
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
		layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		banner = new WeakReference<View>(view);
	}

	public static void hide() {
		View view = banner.get();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
}
