/*
 * Shows the photos bundled in the app's assets as a scrolling grid or list and lets the user open
 * one, share it, or set it as wallpaper from a long-press menu. onCreate derives a square
 * thumbnail size and column count from the display, picks a layout manager and attaches
 * PhotoAdapter, which maps each position to an asset name from a string array and loads thumbnails
 * through a shared bitmap cache. Each context menu item carries the adapter position as its item
 * id and the chosen action as its group id, and onContextItemSelected decodes both. Wallpaper
 * requests first pass a storage-permission check, with the position kept in pendingItemId so
 * onRequestPermissionsResult can resume the action. The wallpaper itself is either streamed
 * straight into WallpaperManager or copied to public picture storage, registered with MediaStore
 * and offered to other apps through an attach-data chooser.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery33963 extends MivorioActivity {

	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable is its only
	 * user here.
	 */
	private static ParentReachabilityChecker reachabilityChecker = new MivorioActivity.ParentReachabilityChecker();

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

    /**
     * Created in onCreate only when the layout contains the recycler view, so it stays null
     * otherwise.
     */
    PhotoAdapter adapter;
	protected RecyclerView recyclerView;

	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * -1 marks the colour as not yet resolved; onCreate replaces it with the value from
	 * ThemeColorProvider.
	 */
	int themeColor = -1;

    /**
     * Set just before the rationale dialog is shown, because the dialog's OK handler reads it
     * later to issue the permission request.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo awaiting a wallpaper action, kept across the asynchronous
     * permission request so that the grant callback can finish the job.
     */
    private int pendingItemId;

    /** Defines a broadcast receiver for wallpaper change intents. */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    /**
     * Zero until onCreate sizes it from the display; view holders read it for their square layout
     * params, so holders must be created after onCreate has run.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /** 0 = linear list, 1 = grid. */
    private int layoutType = 1;

    /**
     * Gates both the share entry in the context menu and sharePhoto itself; while it is false,
     * nothing is shared.
     */
    private boolean shareEnabled;

    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /** Shares a photo to other apps. */
    private void sharePhoto(int position) {
        // Stays null unless sharing is enabled and the position resolves to a non-empty asset
        // path, so in those cases nothing is launched.
        Intent shareIntent = null;
        if (shareEnabled) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                // The stream URI is the provider authority followed by the asset-relative path,
                // for example
                // ".../FileAssetProvider/Gallery33963/gallery_331245_230101_33963/name"; the
                // receiving app reads the bytes through that provider rather than from a file.
                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev230101.app331245.provider.FileAssetProvider/" + filePath));
                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        if (shareIntent != null) {
            startActivity(shareIntent);
        }
    }

    /** Represents a grid of photos. */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * The view holder for the items in the grid. It holds the thumbnail image view.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * Null when the inflated row has no view with R.id.thumbnail; binding then skips the
             * image load entirely.
             */
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                // The listener is attached only when at least one menu action is enabled, so a
                // long press never opens a menu that has a title and no items.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Width and height both equal thumbnailSize, which makes each cell square and
                    // sized to fit columnCount cells across the screen.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public void onClick(View v) {
                // Call back to the index activity to load the content screen.
                int itemNumber = getAdapterPosition();
                try {
                    // The detail activity is looked up by name at run time; if the class cannot be
                    // found, the empty catch below makes the click do nothing.
                    Class<?> content = Class.forName("com.mivorio.dev230101.app331245.Gallery33963_Content");
                    Intent intent = new Intent(Gallery33963.this, content);
                    // CLEAR_TOP: if the content activity already exists in the task, the
                    // activities above it are finished instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", itemNumber);
                    ActivityNavigator.launch(Gallery33963.this, intent);
                }
                catch (ClassNotFoundException e) {

                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item's id and the group id encodes the action, 1
                // for wallpaper and 3 for share; onContextItemSelected reads both back. The
                // position may be -1 if the holder is not bound, and that case is passed to the
                // base class.
                int itemNumber = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, itemNumber, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, itemNumber, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /** The LayoutInflater object used to inflate XML-defined layouts. */
        private final LayoutInflater inflater;

        /** The thumbnail cache. */
        private BitmapCache bitmapCache = null;

        private Context context;
        
        
        
        /**
         * Thumbnails come from this index array, while getPhotoAssetPath reads a second array for
         * the full photos; a position is treated as the same photo in both, so the two arrays need
         * matching order and length.
         */
        int photoNamesResId = R.array.Gallery33963_photo_index_files;
        Resources r = null;
        String[] photoFileNames = null;

        /**
         * Initializes an instance of this class for the specified context.
         *
         * @param context
         *            a Context during the construction of this object.
         */
        public PhotoAdapter(Context context) {
            super();
            r = getResources();
            // Read once when the adapter is built; getItemCount reports its length and
            // onBindViewHolder indexes it by position.
            photoFileNames = r.getStringArray(photoNamesResId);

            this.context = context;
            this.inflater = LayoutInflater.from(context);

            // A cache shared through getInstance, so thumbnails loaded once can be reused by later
            // binds and by other screens that use the same cache.
            this.bitmapCache = BitmapCache.getInstance(context);

        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView adds the row to itself when it
            // lays out the item.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
            if (photoViewHolder != null) {
                if (photoViewHolder.thumbnail != null) {
                    // The cache key and asset path are the fixed asset directory plus the file
                    // name, for example "Gallery33963/gallery_331245_230101_33963/" + "a.jpg".
                    String fileName = "Gallery33963/gallery_331245_230101_33963/" + photoFileNames[position];
                    BitmapLoadTask loadTask = new BitmapLoadTask(photoViewHolder.thumbnail, fileName);
                    // The tag records which file this view is now bound to; it is cleared below
                    // when a cached bitmap is applied straight away.
                    photoViewHolder.thumbnail.setTag(fileName);

                    // The load task is passed along with the key; a non-null result is a cache hit
                    // shown at once, and a null result leaves the view's current image untouched
                    // here.
                    BitmapDrawable cachedBitmap = bitmapCache.getBitmap(fileName, loadTask);
                    if (cachedBitmap != null) {
                        photoViewHolder.thumbnail.setImageDrawable(cachedBitmap);
                        photoViewHolder.thumbnail.setTag(null);
                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            return photoFileNames.length;
        }


    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Names of the activities treated as parents of this screen come from a string array
		// resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared checker with the "material" key.
		return reachabilityChecker.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		// This is a root activity; don't show the back arrow on the toolbar.
		return false;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery33963_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	/** The unique identifier for the permission request to set the image as wallpaper. */
	private static final int SET_WALLPAPER_PERMISSION_REQUEST = 2;

	/**
	 * Read once, when the instance is constructed, from the feature flag; it gates the menu entry,
	 * the handler and applyPhotoAsWallpaper.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Set true only just before a direct WallpaperManager write, and reset by the receiver's toast
	 * or by a failed write, so that wallpaper changes made elsewhere produce no toast.
	 */
	private boolean wallpaperPending = false;
	private int savedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Register the broadcast receiver for wallpaper changes.
        IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registration here is paired with unregisterReceiver in onDestroy; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperChangedReceiver, wallpaperChangeFilter);

        if (themeColor == -1) {
			themeColor = ThemeColorProvider.getThemeColor(this);
		}

		setToolbarTitle(R.string.Gallery33963_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display currentDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            // Worked example: a 1000x2000 display gives min(333, 666) = 333, then 1000 / 333 = 3
            // columns; since 1000 / 333.0 ≈ 3.003 is more than 3, the count rises to 4.
            thumbnailSize = Math.min(currentDisplay.getWidth() / 3, currentDisplay.getHeight() / 3);
            columnCount = currentDisplay.getWidth() / thumbnailSize;
            if (columnCount < (double)currentDisplay.getWidth() / (double)thumbnailSize) {
                ++columnCount;
            }

            // Recomputed so the columns exactly span the width: in the example above, 1000 / 4 =
            // 250 px per cell, and any remainder pixels are dropped.
            thumbnailSize = currentDisplay.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType is 1 by default, which gives a grid with columnCount spans; 0 or any
            // unknown value falls back to a vertical list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;

            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);

            // The spacing decoration is added only for the grid, with 4.0 passed as the gap.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
            
        }
        
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout), com.mivorio.dev230101.app331245.ads.BannerPlacement.CONTENT);
	}


    /** Receives broadcasts sent on wallpaper changes. */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system broadcast fires for every wallpaper change; the flag restricts the toast
            // to changes this activity started.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();

        // Unregister the wallpaper intent receiver.
        unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// The item id is the adapter position stored by onCreateContextMenu; -1 means no position.
		int itemNumber = item.getItemId();
		if (itemNumber == -1) {
			// Call the base class implementation instead.
			return super.onContextItemSelected(item);
		}

		// These constants match the group ids used when the menu was built.
		final int photoUseModeSetAsWallpaper = 1;
		final int photoUseModeShare = 3;

		switch (item.getGroupId()) {
		case photoUseModeSetAsWallpaper:

			if (wallpaperEnabled) {
			// Both values are stored first because the permission result and the dialog callback
			// arrive later and need them.
			permissionRequestCode = SET_WALLPAPER_PERMISSION_REQUEST;
			pendingItemId = itemNumber;
			
			// Storage write permission is required because the non-direct wallpaper path copies
			// the photo into public picture storage.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED)
			{
				// Permission is not granted.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					// Explain to the user why the permission is needed before requesting it.
					String messageText = getString(R.string.file_save_permission_request);
					// OK issues the request with the stored code; Cancel does nothing, so the
					// wallpaper is left unchanged.
					DialogInterface.OnClickListener dialogListener =
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery33963.this,
												new String[] {
													Manifest.permission.WRITE_EXTERNAL_STORAGE
												},
												permissionRequestCode);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										break;
								}
							}
						};
					new AlertDialog.Builder(this)
							.setMessage(messageText)
							.setPositiveButton(android.R.string.ok, dialogListener)
							.setNegativeButton(android.R.string.cancel, dialogListener)
							.create().show();
				}
				else
				{
					// Request the permission. The result will be received in
					// onRequestPermissionsResult().
					ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, SET_WALLPAPER_PERMISSION_REQUEST);
				}
			}
			else
			{
				// App has the permission. Perform the protected action.
				applyPhotoAsWallpaper(pendingItemId);
			}
			}
			// Reported as handled even when wallpaper is disabled or the permission is still
			// pending, so the base class never sees group 1.
			handled = true;
			break;

		// Group 2 is consumed with no action.
		case 2:
			handled = true;
			break;

		case photoUseModeShare:
			if (shareEnabled) {
				// The item id is the adapter position, which sharePhoto resolves to an asset path.
				sharePhoto(itemNumber);
			}
			handled = true;
			break;

		default:
			// Call the base class implementation instead.
			return super.onContextItemSelected(item);
		}

		return handled;
	}

	/** Applies a photo as wallpaper (with or without user prompt depending on OS and photo chooser availability). */
	private void applyPhotoAsWallpaper(int position) {
		if (wallpaperEnabled) {
			// Streams the asset directly only below Gingerbread and only when attaching data is
			// unsupported; every other case copies the file and offers a chooser.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isAttachDataSupported()) {
				String filePath = getPhotoAssetPath(position);
				if (filePath != "") {
					InputStream is;
					try {
						// The flag is raised before setStream so that the change broadcast, if it
						// arrives, finds it set.
						wallpaperPending = true;
						is = getResources().getAssets().open(filePath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							// Closed in finally, so the asset stream is released even if setStream
							// throws.
							is.close();
						}
						String mode = "Set as wallpaper";
						String type = "Photo";
						// Logged twice: once with the file path as a label and once without it.
						Analytics.logEvent(type, mode, filePath);
						Analytics.logEvent(type, mode);

					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery33963.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				String filePath = getPhotoAssetPath(position);
				if (filePath != "") {
					Uri copiedPhotoUri = copyPhotoToStorage(position, true);
					File photoFile = new File(copiedPhotoUri.getPath());
					String photoFilePath = photoFile.getAbsolutePath();
					String ids[] = { MediaStore.Images.Media._ID };
					String query = MediaStore.Images.Media.DATA + "=? ";
					String args[] = { photoFilePath };
					Uri mediaUri = null;
					// Looks for an existing MediaStore row whose DATA column equals this path, so
					// repeated wallpaper requests reuse one media entry instead of inserting
					// duplicates.
					Cursor findCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids, query, args, null);
					if (findCursor != null && findCursor.moveToFirst()) {
						int imageId = findCursor.getInt(findCursor.getColumnIndex(MediaStore.Images.Media._ID));
						mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					}
					else if (photoFile.exists())
					{
						ContentValues createValues = new ContentValues();
						createValues.put(MediaStore.Images.Media.DATA, photoFilePath);
						mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, createValues);
					}
					// The cursor is closed on both the found and the not-found paths.
					if (findCursor != null) {
						findCursor.close();
					}
					if (mediaUri != null) {
						Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						setWallpaperIntent.setDataAndType(mediaUri, "image/*");
						setWallpaperIntent.putExtra("mimeType", "image/*");
						// The grant flags let whichever app handles the chooser read (and write)
						// the media URI.
						setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						String mode = "Set picture as";
						String type = "Photo";
						Analytics.logEvent(type, mode, filePath);
						Analytics.logEvent(type, mode);

						try {
							// If there is a photo chooser available, invoke it.
							startActivity(chooser);
						}
						catch (ActivityNotFoundException ex) {
							// When no activity can take the chooser, the code tries the wallpaper
							// picker, and failing that falls back to a direct stream write, as in
							// the pre-Gingerbread branch.
							if (WallpaperSupport.canPickWallpaper()) {
								WallpaperSupport.pickWallpaper(Gallery33963.this);
							} else {
								// Fall back to setting the wallpaper directly.
								try {
									if (filePath != "") {
										InputStream is;
										try {
											wallpaperPending = true;
											is = getResources().getAssets().open(filePath);
											try {
												WallpaperManager.getInstance(this).setStream(is);
											} finally {
												is.close();
											}
											String wallpaperMode = "Set as wallpaper";
											Analytics.logEvent(type, wallpaperMode, filePath);
											Analytics.logEvent(type, wallpaperMode);
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(Gallery33963.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException npe) {

								}
							}
						}
					}
				}
			}
		}
	}

    /** Copies the photo asset at the given position to the public pictures directory. */
    private Uri copyPhotoToStorage(int position, boolean forWallpaper)
    {
        Uri resultUri = null;
        String filePath = getPhotoAssetPath(position);
        if (filePath != "") {
            Uri uri = Uri.parse(filePath);
            if (uri != null) {
                File destinationFile = null;
                String photoFileName = uri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".jpg" from "sunset.jpg".
                String extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                // For a wallpaper, the base name is replaced by "wallpaper" and the extension is
                // kept, so "sunset.jpg" becomes wallpaper.jpg, or wallpaper1.jpg and so on once
                // buildUniqueFilePath finds the earlier names taken.
                if (forWallpaper) {
                    if (photoFileName == null || "".equals(photoFileName)) {
                        photoFileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                        photoFileName = "wallpaper";
                    }
                }
                else {
                    if (photoFileName == null || "".equals(photoFileName)) {
                        photoFileName = "image";
                        extension = ".jpg";
                    }
                }
                File externalDir = null;

                // For API versions 8+, use the Pictures directory.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    externalDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Psychedelic Wallpapers");
                }
                // For API versions less than 8, use the base SDCard directory.
                else {
                    externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Psychedelic Wallpapers");
                }

                // Creates the whole directory chain when it is missing so that the copy has
                // somewhere to go.
                if (!externalDir.exists()) {
                    externalDir.mkdirs();
                }

                String externalDirPath = externalDir.getAbsolutePath();
                if (externalDirPath != null) {

                    // Search the external directory for a filename that is not yet in use.
                    String destinationFilePath = buildUniqueFilePath(externalDirPath, photoFileName, extension);

                    resultUri = null;
                    if (destinationFilePath != null) {
                        resultUri = Uri.parse(destinationFilePath);
                        if (resultUri != null) {
                            destinationFile = new File(resultUri.getPath());
                        }
                    }
                    if (destinationFile != null) {
                        // Copy the local app file to the wallpapers directory.
                        try {
                            // openFd works only for assets stored uncompressed in the package; a
                            // compressed asset makes it throw an IOException, which the catch
                            // below handles.
                            AssetFileDescriptor sourceFileDescriptor = getResources().getAssets().openFd(filePath);
                            copyAssetToFile(sourceFileDescriptor, destinationFile);
                            // Send a broadcast to add the file to the media scanner.
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                            sendBroadcast(scanFileIntent);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            // A partial copy is not left behind to be registered as a wallpaper.
                            destinationFile.delete();
                        }
                    }
                }
            }
        }
        // Null when the asset path is empty or no destination file could be derived.
        return resultUri;
    }

    private String getPhotoAssetPath(int itemPosition) {
        // An empty string signals "no photo at this position"; callers compare against it and skip
        // the action.
        String filePath = "";
        Resources r = getResources();
        String photoDirPath = "Gallery33963/gallery_331245_230101_33963/";
        // The array is reloaded on each call, and an index outside its bounds throws
        // ArrayIndexOutOfBoundsException.
        String[] photoFileNames = r.getStringArray(R.array.Gallery33963_photo_files);
        if (!"".equals(photoFileNames[itemPosition])) {
            filePath = photoDirPath + photoFileNames[itemPosition];
        }
        return filePath;
    }

	private static String buildUniqueFilePath(String parentDir, String fileNamePrefix, String fileNameSuffix) {
		int fileNameIndex = 0;
		String destinationFilePath = null;
		String destinationFileName = fileNamePrefix + fileNameSuffix;
		// Search the target directory for a filename that is not yet in use.
		File testFile = new File(parentDir, destinationFileName);
		while (testFile.exists()) {
			fileNameIndex++;
			destinationFileName = fileNamePrefix + fileNameIndex + fileNameSuffix;
			testFile = new File(parentDir, destinationFileName);
		}
		destinationFilePath = "file://" + parentDir + File.separator + destinationFileName;
		return destinationFilePath;
	}

	/**
	 * Copies a file from the 'assets' folder to the specified location.
	 *
	 * @param sourceFileDescriptor
	 *            AssetFileDescriptor object representing the source asset file to copy.
	 * @param destinationFile
	 *            File object representing the destination file.
	 * @throws IOException
	 *             Error accessing the file or writing its contents.
	 */
	private static void copyAssetToFile(AssetFileDescriptor sourceFileDescriptor, File destinationFile) throws IOException {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try {
			// The data is copied in 8 KB chunks rather than loaded whole into memory.
			byte[] inputBuffer = new byte[8192];

			inputStream = new BufferedInputStream(sourceFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

			int numBytesRead = 0;
			// read returns -1 at the end of the stream; only numBytesRead bytes are written
			// because the last chunk is usually shorter than the buffer.
			while (-1 != (numBytesRead = inputStream.read(inputBuffer))) {
				outputStream.write(inputBuffer, 0, numBytesRead);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// The exception is rethrown after logging, so copyPhotoToStorage skips the media scan
			// for a failed copy and deletes it.
			throw ex;
		} finally {
			// Closing the output stream flushes its buffered bytes to the file; an error while
			// closing is logged and rethrown to the caller.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults)
	{
		// Only the wallpaper request code is handled here; any other code goes to the base class.
		switch (requestCode)
		{
			// On a grant, the stored pendingItemId resumes the wallpaper action the user chose
			// before the prompt; on a denial, nothing happens.
			case SET_WALLPAPER_PERMISSION_REQUEST:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Permission granted. Perform the action.
					applyPhotoAsWallpaper(pendingItemId);
				}
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

}
