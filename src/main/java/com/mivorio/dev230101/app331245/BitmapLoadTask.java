/*
 * Runs one asset decode per task: the background step opens, decodes and caches the image, and the
 * main-thread step hands it to the view. A path that cannot be opened or decoded yields null,
 * leaves the cache untouched and changes nothing on the view.
 */
package com.mivorio.dev230101.app331245;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads an asset's image off the main thread and keeps it in the BitmapCache. The image is set on
 * the ImageView only while the view's tag still holds the asset path: a view reused for another
 * photo in the meantime is left alone.
 */
public class BitmapLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final WeakReference<ImageView> imageViewReference;
	private final String assetPath;
	private final Context appContext;

	public BitmapLoadTask(ImageView imageView, String assetPath) {
		// Only a weak reference is held, so a pending load does not keep a discarded view alive;
		// onPostExecute then finds null and does nothing.
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.assetPath = assetPath;
		this.appContext = imageView.getContext().getApplicationContext();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		BitmapDrawable bitmap = null;
		try {
			InputStream is = appContext.getAssets().open(assetPath);
			try {
				Bitmap decoded = BitmapFactory.decodeStream(is);
				if (decoded != null) {
					bitmap = new BitmapDrawable(appContext.getResources(), decoded);
					BitmapCache.getInstance(appContext).put(assetPath, bitmap);
				}
			}
			finally {
				is.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(BitmapDrawable bitmap) {
		ImageView imageView = imageViewReference.get();
		if (bitmap != null && imageView != null && assetPath.equals(imageView.getTag())) {
			imageView.setImageDrawable(bitmap);
			// Clearing the tag marks the view as filled, so a later result for the same path no
			// longer matches and is ignored.
			imageView.setTag(null);
		}
	}
}
