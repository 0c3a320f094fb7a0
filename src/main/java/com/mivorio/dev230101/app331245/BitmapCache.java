/*
 * Keeps decoded asset images in one process-wide LRU cache sized in bytes. A caller passes
 * getBitmap a ready load task; on a miss the task runs on the thread pool and later stores its
 * result through put, so the first request for a path returns null and a later one the image. The
 * single instance is rebuilt whenever a different application context asks for it.
 */
package com.mivorio.dev230101.app331245;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's cache of decoded asset images, keyed by asset path. */
public final class BitmapCache {
	private static BitmapCache instance = null;

	private final Context appContext;
	private final LruCache<String, BitmapDrawable> bitmaps;

	private BitmapCache(Context appContext) {
		this.appContext = appContext;
		// An eighth of the app's memory class, in bytes.
		int memoryClass = ((ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Example: a memory class of 64 gives 64 × 1024 × 1024 / 8 = 8,388,608 bytes; since sizeOf
		// counts each bitmap's bytes, the least recently used images are evicted once their total
		// passes that.
		bitmaps = new LruCache<String, BitmapDrawable>(memoryClass * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String assetPath, BitmapDrawable bitmap) {
				return bitmap.getBitmap().getByteCount();
			}
		};
	}

	/** Returns the cache of the context's application. */
	public static synchronized BitmapCache getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new BitmapCache(appContext);
		}
		return instance;
	}

	/** Returns the cached image of the asset, or null after starting the task that loads it. */
	public BitmapDrawable getBitmap(String assetPath, BitmapLoadTask task) {
		BitmapDrawable bitmap = bitmaps.get(assetPath);
		if (bitmap == null) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return bitmap;
	}

	void put(String assetPath, BitmapDrawable bitmap) {
		bitmaps.put(assetPath, bitmap);
	}
}
