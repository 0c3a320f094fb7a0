/*
 * Builds one page from its argument bundle: the text views, the caption panel's visibility and the
 * photo, which comes from the cache or from a load task started on a miss. setCaptionVisible
 * writes the new state into the arguments and then, through showCaptionState, onto the panel once
 * the view exists.
 */
package com.mivorio.dev230101.app331245;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A page of the content screen: one photo, with its title and caption while captions are shown.
 * The caption state lives in the arguments, so it outlasts the page's views.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ASSET_PATH = "assetPath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_SHOWN = "captionsShown";

	/** Set by newInstance; a page that the system re-creates takes the app's cache. */
	private BitmapCache bitmapCache = null;
	private View captionPanel = null;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsShown, BitmapCache cache) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_SHOWN, captionsShown);
		fragment.setArguments(args);
		fragment.bitmapCache = cache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer, container, false);
		Bundle args = getArguments();
		((TextView)view.findViewById(R.id.title)).setText(args.getString(TITLE));
		((TextView)view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
		captionPanel = view.findViewById(R.id.captionPanel);
		showCaptionState();

		ImageView photo = view.findViewById(R.id.photo);
		// A long press on the photo opens the activity's context menu.
		getActivity().registerForContextMenu(photo);
		if (bitmapCache == null) {
			bitmapCache = BitmapCache.getInstance(getActivity());
		}
		String assetPath = args.getString(ASSET_PATH);
		BitmapLoadTask loadTask = new BitmapLoadTask(photo, assetPath);
		// The tag is set before the lookup so that the load task, if one starts, finds its path on
		// the view and may fill it.
		photo.setTag(assetPath);
		BitmapDrawable cachedBitmap = bitmapCache.getBitmap(assetPath, loadTask);
		if (cachedBitmap != null) {
			// On a hit no task runs: the image is set here and the tag cleared, just as
			// BitmapLoadTask does after a load.
			photo.setImageDrawable(cachedBitmap);
			photo.setTag(null);
		}
		return view;
	}

	/** Shows or hides the title and caption; a forced change is applied even when the state is unchanged. */
	public void setCaptionVisible(boolean show, boolean forced) {
		// Example: stored false, show false and forced false does nothing; the same call with
		// forced true sets the panel GONE again.
		if (forced || show != getArguments().getBoolean(CAPTIONS_SHOWN)) {
			getArguments().putBoolean(CAPTIONS_SHOWN, show);
			showCaptionState();
		}
	}

	private void showCaptionState() {
		// Null until onCreateView runs, so a change made earlier is only stored and applied when
		// the view is built.
		if (captionPanel != null) {
			captionPanel.setVisibility(getArguments().getBoolean(CAPTIONS_SHOWN) ? View.VISIBLE : View.GONE);
		}
	}
}
