package com.mivorio.dev230101.app331245;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that pages through the gallery's bundled photo assets and offers caption toggling,
 * sharing and setting a photo as wallpaper. It registers itself as the pager's page-change
 * listener.
 */
public class Gallery33963_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Receives the broadcast when a new wallpaper is applied.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The flag is set only just before a direct WallpaperManager.setStream call, so a
			// wallpaper change made elsewhere shows no toast. Clearing it limits this to one toast
			// per direct set.
			if (wallpaperPending) {
				wallpaperPending = false;
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Pager adapter that keeps weak references to the live fragment at each position. The caption
	 * toggle can then reach pages that still exist without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
		Map<Integer,WeakReference<Fragment>> pages = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The entry is cleared rather than removed, so later lookups find a reference whose
			// get() returns null.
			WeakReference<Fragment> old = pages.get(position);
			if (old != null) {
				old.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count follows the file-name array. The titles and captions arrays are
			// indexed by the same position, so each must be at least this long.
			return getResources().getStringArray(R.array.Gallery33963_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;

			Resources rsrc = getResources();
			if (rsrc != null) {
				String[] photoFiles = rsrc.getStringArray(R.array.Gallery33963_photo_files);
				String[] photoTitles = rsrc.getStringArray(R.array.Gallery33963_photo_titles);
				String[] photoCaptions = rsrc.getStringArray(R.array.Gallery33963_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
					// The asset path prefix must match the one built in resolvePhotoPath.
					fragment = PhotoViewerFragment.newInstance("Gallery33963/gallery_331245_230101_33963/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsShown, bitmapCache);
				}
			}

			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem returns the fragment already held for this position, or one
			// created through getItem. The cast assumes every page is a PhotoViewerFragment.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;
				WeakReference<Fragment> old = pages.get(position);
				if (old != null) {
					old.clear();
				}
				// Replaces any earlier reference, so pages always points at the fragment currently
				// held for the position.
				pages.put(position, new WeakReference<>(fragment));
			}
			return object;
		}
	}

	PhotoPagerAdapter adapter;

	int themeColor = -1;
	PhotoViewPager viewPager;

	/** Whether to open at the position passed in the intent extras. */
	private boolean useIndexPosition = true;
	/** True if the option to set a photo as wallpaper is offered. */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/** True if the share option should be enabled. */
	private boolean shareEnabled = false;
	/** True if the captions option should be offered. */
	private boolean captionsEnabled = false;
	/** Receiver to get notification when the wallpaper is set. */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	/** Set while a wallpaper is being applied directly, so the change broadcast shows a confirmation. */
	private boolean wallpaperPending = false;
	/** Controls whether we are in the mode where captions are shown. */
	private boolean captionsShown = captionsEnabled;
	/** Shared instance handed to each photo page. */
	private BitmapCache bitmapCache = null;

	/**
	 * Handles copying a picture out of the apk content and storing it on the
	 * SD card, so we can use the ACTION_ATTACH_DATA intent to wallpaper it.
	 */
	private Uri copyPhotoToStorage(int itemPosition, boolean wallpaper) {
		Uri retValue = null;
		File newFile = null;

		String assetPath = resolvePhotoPath(itemPosition);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String baseFilename = null;
				String extension = null;

				baseFilename = assetUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "a.b.png" gives ".png". A name without a dot
				// makes lastIndexOf return -1, and substring then throws.
				extension = baseFilename.substring(baseFilename.lastIndexOf("."));

				if (wallpaper) {
					if ((baseFilename != null) && !"".equals(baseFilename)) {
						extension = baseFilename.substring(baseFilename.lastIndexOf("."));
						// In wallpaper mode the copy is always named "wallpaper" plus the original
						// extension. Repeated sets therefore produce wallpaper.jpg, wallpaper1.jpg
						// and so on.
						baseFilename = "wallpaper";
					}
					else {
						baseFilename = "wallpaper";
						extension = ".jpg";
					}
				}
				else {
					if ((baseFilename == null) || "".equals(baseFilename)) {
						baseFilename = "image";
						extension = ".jpg";
					}
				}

				File storageDir = null;
				// getExternalStoragePublicDirectory exists from API 8 (FROYO) on. Older devices
				// get the same Pictures subfolder built by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					storageDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "Psychedelic Wallpapers");
				}
				else {
					storageDir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Psychedelic Wallpapers");
				}

				// The result of mkdirs is ignored. If the folder cannot be made, the later
				// FileOutputStream throws an IOException, which is caught below.
				if (!storageDir.exists()) {
					storageDir.mkdirs();
				}

				String fileBasePath = storageDir.getAbsolutePath();
				String uniqueFileName = null;

				if (fileBasePath != null) {
					uniqueFileName = buildUniqueFilePath(fileBasePath, baseFilename, extension);
				}

				if (uniqueFileName != null) {
					retValue = Uri.parse(uniqueFileName);
					if (retValue != null) {
						newFile = new File(retValue.getPath());
					}
				}

				if (newFile != null) {
					try {
						AssetFileDescriptor assetDesc = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(assetDesc, newFile);

						// Asks the media scanner to index the new file so MediaStore queries can
						// find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retValue));
					}
					catch (IOException e) {
						e.printStackTrace();
						// A partial copy is not left behind to be registered as a wallpaper.
						newFile.delete();
					}
				}
			}
		}

		return retValue;
	}

	/**
	 * Build a unique file path using a provided path and a base filename. Checks
	 * if the file exists, and adds a number until a unique path is found.
	 *
	 * @param path The base storage path to use.
	 * @param filename The base filename.
	 * @param ext The extension for the file.
	 * @return A file:// URL to a file that does not exist yet.
	 */
	private static String buildUniqueFilePath(final String path, String filename, String ext) {
		// Numbers start at 1 and go before the extension. If photo.jpg and photo1.jpg exist, the
		// result is photo2.jpg.
		String newFilename = filename + ext;
		String uniquePath = null;
		File tempFile = new File(path, newFilename);
		int i = 0;

		while (tempFile.exists()) {
			i++;
			newFilename = filename + i + ext;
			tempFile = new File(path, newFilename);
		}
		uniquePath = "file://" + path + File.separator + newFilename;

		return uniquePath;
	}

	/**
	 * Asks for WRITE_EXTERNAL_STORAGE because setAsPhoto copies the photo to shared storage. If
	 * the permission is already granted, the current page is set at once. Otherwise the result
	 * arrives in onRequestPermissionsResult under request code 2.
	 */
	private void requestWallpaperPermission() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When a rationale should be shown, a dialog explains first. Only BUTTON_POSITIVE then
			// issues the request; any other button does nothing.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery33963_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
							break;
						}
					}
				};

				new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create().show();
			}
			else {
				// The literal 2 must stay equal to permissionRequestCode and to the case in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(Gallery33963_Content.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2
						);
			}
		}
		else {
			setAsPhoto(viewPager.getCurrentItem());
		}
	}

	/**
	 * Updates the caption state of the photo page at the given position.
	 */
	private void updateFragment(int itemPosition, boolean showText, boolean forced) {
		// Out-of-range positions are ignored, so callers may pass position + 1 while on the last
		// page.
		if ((itemPosition >= 0) && (itemPosition < adapter.getCount())) {
			// Call instantiateItem to access the existing fragment at this position, or create it if it isn't currently active.
			PhotoViewerFragment pvf = (PhotoViewerFragment)adapter.instantiateItem(viewPager, itemPosition);
			if (pvf != null) {
				pvf.setCaptionVisible(showText, forced);
			}
		}
	}

	/** Handles copying an apk asset to a given location. */
	private static void copyAssetToFile(AssetFileDescriptor inFile, File outFile) throws IOException {
		// Copies in 8 KB chunks. Both streams are closed in finally, and an IOException is logged
		// and rethrown. Output is buffered, so the last bytes reach the file only when close
		// flushes them.
		InputStream is = null;
		BufferedOutputStream os = null;

		try {
			byte[] buffer = new byte[8192];
			int size;

			is = new BufferedInputStream(inFile.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outFile));

			while ((size = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, size);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally
		{
			try
			{
				if(is != null) is.close();
				if(os != null) os.close(); }
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/** Request code used when asking for the storage permission. */
	private int permissionRequestCode;

	/** Create and prepare to share picture. */
	private Intent createShareIntent(int pictureIndex) {
		// Returns null when sharing is off or the index has no asset. Otherwise it returns a
		// chooser for ACTION_SEND whose stream is a content Uri under the app's FileAssetProvider
		// authority, so no copy to storage is made.
		Intent shareIntent = null;
		if (shareEnabled) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");
			String assetName = resolvePhotoPath(pictureIndex);
			if (assetName != "") {
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev230101.app331245.provider.FileAssetProvider/" + assetName));
				shareIntent = sendIntent;
			}

			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

	/** Builds the path to a particular photo asset from the index. */
	private String resolvePhotoPath(int pictureIndex) {
		// Returns an empty string for an index outside the photo array.
		String photoFileFound = "";
		Resources rsrc = getResources();
		String[] photoFiles = rsrc.getStringArray(R.array.Gallery33963_photo_files);
		if ((pictureIndex >= 0) && (pictureIndex < photoFiles.length)) {
			if (!"".equals(photoFiles[pictureIndex])) {
				photoFileFound = "Gallery33963/gallery_331245_230101_33963/" + photoFiles[pictureIndex];
			}
		}
		return photoFileFound;
	}

	/**
	 * Sets the given picture as the wallpaper, either directly or through the
	 * system's "set as" chooser.
	 */
	private void setAsPhoto(int pictureIndex) {
		if (wallpaperEnabled) {
			// Different modes depending on whether we can set the wallpaper directly, or need
			// to pass it over to the ACTION_ATTACH_DATA intent.
			if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.isAttachDataSupported()) {
				String assetName = resolvePhotoPath(pictureIndex);
				if (assetName != "") {
					// The ACTION_ATTACH_DATA intent requires the photo to be on the SD card,
					// so copy it out of the apk first.

					Uri photoUri = copyPhotoToStorage(pictureIndex, wallpaperEnabled);
					File photoFile = new File(photoUri.getPath());

					String attachPath = photoFile.getAbsolutePath();
					String[] projection = new String[] {
							MediaStore.Images.Media._ID,
					};
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ",
							new String[] {attachPath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
						int id = cursor.getInt(columnIndex);

						photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (photoFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, attachPath);
						photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					else {
						photoUri = null;
					}
					if (cursor != null) {
						cursor.close();
					}

					if (photoUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(photoUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The read and write grants let the receiving app open the MediaStore
						// Uri.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						Analytics.logEvent("Photo", "Set picture as", assetName);
						Analytics.logEvent("Photo", "Set picture as");

						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							// Nothing handles the chooser: open the system wallpaper chooser if possible,
							// otherwise set the wallpaper directly.
							if (WallpaperSupport.canPickWallpaper()) {
								WallpaperSupport.pickWallpaper(this);
							}
							else {
								try {
									if (assetName != "") {
										try {
											// Set before setStream so the WALLPAPER_CHANGED
											// broadcast that follows shows the success toast. It
											// is reset on failure so a later unrelated change
											// shows none.
											wallpaperPending = true;

											InputStream assetStream = getResources().getAssets().open(assetName);
											WallpaperManager myWm = WallpaperManager.getInstance(this);
											try {
												myWm.setStream(assetStream);
											} finally {
												assetStream.close();
											}

											Analytics.logEvent("Photo", "Set as wallpaper", assetName);
											Analytics.logEvent("Photo", "Set as wallpaper");
										}
										catch (IOException e2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch(NullPointerException npe) {
								}
							}
						}
					}
				}
			}
			else
			{
				// Use the old WallpaperManager mechanism to set the wallpaper
				String assetName = resolvePhotoPath(pictureIndex);
				if (assetName != "") {
					try {
						// Same flag ordering as the fallback path above: set before setStream,
						// reset on IOException.
						wallpaperPending = true;
						InputStream assetStream = getResources().getAssets().open(assetName);
						WallpaperManager myWm = WallpaperManager.getInstance(this);
						try {
							myWm.setStream(assetStream);
						} finally {
							assetStream.close();
						}

						Analytics.logEvent("Photo", "Set as wallpaper", assetName);
						Analytics.logEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * While scrolling, keeps the caption state of the current and next pages in sync.
	 */
	@Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Updates the page being scrolled from and the one coming into view. On the last page,
		// position + 1 is dropped by updateFragment's range check.
		int nextPosition = position + 1;

		updateFragment(position, captionsShown, false);
		updateFragment(nextPosition, captionsShown, false);
	}

	/**
	 * Called when a new page has been selected.
	 */
	@Override public final void onPageSelected(int itemPosition) {
		viewPager.pendingPage = null;
		updateFragment(itemPosition, captionsShown, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery33963_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		int result = super.getDetailOverridesResId();

		// Swaps the unpinned detail styles for their pinned counterparts; any other style is
		// returned unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}

		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	private static MivorioActivity.ParentReachabilityChecker parentReachabilityChecker = new ParentReachabilityChecker();

	@Override
	protected boolean isParentReachable() {
		return parentReachabilityChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		//Menu group ID assignments.
		boolean retval = true;

		int pictureIndex = viewPager.getCurrentItem();
		if (pictureIndex != -1) // if it's -1, let the superclass handle it.
		{
			// These group IDs match the ones added in onCreateContextMenu: 1 is wallpaper and 3 is
			// share. Group 2 is consumed with no action.
			switch (item.getGroupId()) {
			case 1: {
				if (wallpaperEnabled) {
					requestWallpaperPermission();
				}
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				if (shareEnabled) {
						Intent shareIntent = createShareIntent(pictureIndex);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
				}
				break;
			}
			default: {
				retval = super.onContextItemSelected(item);
				break;
			}
			}
		}
		else
		{
			retval = super.onContextItemSelected(item);
		}

		return retval;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery33963_activity_title);
		if (savedInstanceState != null) {
			// Defaults to true, so a saved state without the key shows captions.
			// onRestoreInstanceState reads the same key.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsShown = captionsEnabled;
		}
		bitmapCache = BitmapCache.getInstance(this);

		IntentFilter wallpaperUpdatedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the two calls must stay on matching
		// lifecycle callbacks.
		registerReceiver(wallpaperChangedReceiver, wallpaperUpdatedFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		// A 16dp gap between pages, converted to pixels, e.g. 32 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// useIndexPosition decides whether the "index_position" extra is honoured. A missing extra or
		// -1 leaves the pager on its default page.
		if (useIndexPosition) {
			Bundle args = getIntent().getExtras();
			int itemIndex = -1;
			if (args != null) {
				itemIndex = args.getInt("index_position", -1);
			}
			if (itemIndex != -1) {
				viewPager.showPage(itemIndex, false);
			}
		}
		LinearLayout wrapper = findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, wrapper, com.mivorio.dev230101.app331245.ads.BannerPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// The first argument is the group ID that onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// The captions and wallpaper items come from the inflated menu and are removed when
			// disabled. Share is added in code instead.
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case R.id.captions: {
			// Toggle state
			captionsShown = !captionsShown;
			int currentPosition = viewPager.getCurrentItem();
			// Update current item, forced changed.
			updateFragment(currentPosition, captionsShown, true);
			// Loop through others, not forced change.
			for (int i = 0; i < adapter.getCount(); i++) {
				// Other pages are updated only while their fragment is still alive. Destroyed
				// pages pick up the new state when getItem recreates them, because it passes
				// captionsShown.
				WeakReference<Fragment> fragRef = adapter.pages.get(i);
				PhotoViewerFragment fragment = (PhotoViewerFragment) (fragRef != null ? fragRef.get() : null);
				if (i != currentPosition && fragment != null) {
					fragment.setCaptionVisible(captionsShown, false);
				}
			}

			break;
		}
		case R.id.share:
			startActivity(createShareIntent(viewPager.getCurrentItem()));
			break;
		case R.id.set_as_wallpaper: {
				requestWallpaperPermission();
			break;
		}
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode)
		{
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsPhoto(viewPager.getCurrentItem());
			}
		break; }
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// This key must match the reads in onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}
}
