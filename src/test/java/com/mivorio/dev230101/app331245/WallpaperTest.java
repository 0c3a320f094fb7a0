/*
 * Drives setting a photo as wallpaper from the index's long-press menu and from the content
 * screen, through the storage permission, the saved copy in Pictures, the media entry and the
 * ATTACH_DATA chooser, with the picker and direct-set fallbacks. Helpers read the expected bytes
 * from the app's assets and the saved copy from a fixed folder, so each check compares the file
 * against its asset byte for byte. Tests that change SDK_INT rely on the @After step to put it
 * back.
 */
package com.mivorio.dev230101.app331245;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Read once when the class loads, before any test changes SDK_INT.
	 */
	private static final int SDK = Build.VERSION.SDK_INT;
	/**
	 * Counts close calls on the fake cursors, showing that each media query's cursor is closed.
	 */
	private int closedCursors;

	@After
	public void restoreSdk() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
	}

	private static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
	}

	private static File saved(String name) {
		// The folder where each saved copy is expected.
		return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Psychedelic Wallpapers"), name);
	}

	private static byte[] asset(String name) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Gallery33963/gallery_331245_230101_33963/" + name);
		return in.readAllBytes();
	}

	/** Long-presses the view and chooses the wallpaper item of the menu that opens. */
	private static void chooseWallpaperOnLongPress(View view) {
		view.performLongClick();
		AlertDialog menu = (AlertDialog)ShadowDialog.getLatestDialog();
		// Item 0 is taken to be the wallpaper choice of the "Photo" menu.
		assertEquals("Photo", shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(0);
	}

	private static View thumbnail(Gallery33963 index, int position) {
		return ((RecyclerView)index.findViewById(R.id.recycler)).getChildAt(position);
	}

	/** Returns the ATTACH_DATA intent of the chooser that the activity started. */
	private static Intent attachData(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Set picture as", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		return attach;
	}

	@Test
	public void aLongPressOnTheIndexSetsThePhotoThroughTheChooser() throws Exception {
		grant();
		Gallery33963 index = Robolectric.buildActivity(Gallery33963.class).setup().get();
		chooseWallpaperOnLongPress(thumbnail(index, 1));

		// Thumbnail 1 is the green square; with no copy there yet, it is saved as wallpaper.jpg.
		assertArrayEquals(asset("green_square.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
		assertEquals(saved("wallpaper.jpg").getAbsolutePath(),
				shadowOf(index.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		// The attach URI is the media table's URI plus the new row's numeric id, which the regex
		// strips.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), attachData(index).getData().toString().replaceAll("/\\d+$", ""));
		// Log 0 is the index's view; log 1 records the action with the asset path.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(1).msg.startsWith("Photo: Set picture as (Gallery33963/"));
	}

	@Test
	public void takenNamesAreNumberedAndAFoundMediaEntryIsUsed() throws Exception {
		grant();
		saved("").mkdirs();
		// wallpaper.jpg and wallpaper1.jpg are taken, so the next copy must be wallpaper2.jpg.
		saved("wallpaper.jpg").createNewFile();
		saved("wallpaper1.jpg").createNewFile();
		// A cursor that reports a row found, with every column index 0 and every int 42, so the
		// copy counts as already in the media store.
		BaseCursor found = new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public int getInt(int column) {
				return 42;
			}

			@Override
			public void close() {
				closedCursors++;
			}
		};
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, found);

		Gallery33963 index = Robolectric.buildActivity(Gallery33963.class).setup().get();
		chooseWallpaperOnLongPress(thumbnail(index, 0));

		assertArrayEquals(asset("red_circle.jpg"), Files.readAllBytes(saved("wallpaper2.jpg").toPath()));
		// A found entry is reused: its id 42 ends the URI and nothing is inserted.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42", attachData(index).getData().toString());
		assertTrue(shadowOf(index.getContentResolver()).getInsertStatements().isEmpty());
		chooseWallpaperOnLongPress(thumbnail(index, 1));
		assertArrayEquals(asset("green_square.jpg"), Files.readAllBytes(saved("wallpaper3.jpg").toPath()));
		// Both long presses get the same cursor object and close it once each.
		assertEquals(2, closedCursors);
	}

	@Test
	public void theContentScreenSetsTheShownPhotoFromItsMenuAndItsPhoto() throws Exception {
		grant();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return false;
			}

			@Override
			public void close() {
				closedCursors++;
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery33963_Content.class).putExtra("index_position", 2);
		Gallery33963_Content content = Robolectric.buildActivity(Gallery33963_Content.class, intent).setup().get();
		// The content screen's menu has no captions item; the page at position 2 is the blue
		// triangle.
		assertNull(shadowOf(content).getOptionsMenu().findItem(R.id.captions));

		// The menu item saves the shown photo, the blue triangle, as wallpaper.jpg and starts the
		// chooser.
		assertTrue(shadowOf(content).clickMenuItem(R.id.set_as_wallpaper));
		assertNotNull(attachData(content));
		assertArrayEquals(asset("blue_triangle.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));

		// The photo's long press gives the same result, now as wallpaper1.jpg since the first name
		// is taken.
		chooseWallpaperOnLongPress(content.adapter.pages.get(2).get().getView().findViewById(R.id.photo));
		assertNotNull(attachData(content));
		assertArrayEquals(asset("blue_triangle.jpg"), Files.readAllBytes(saved("wallpaper1.jpg").toPath()));
		assertEquals(2, closedCursors);
	}

	@Test
	public void withoutThePermissionItIsAskedForAndOnlyAGrantGoesOn() throws Exception {
		Gallery33963 index = Robolectric.buildActivity(Gallery33963.class).setup().get();
		chooseWallpaperOnLongPress(thumbnail(index, 0));
		// Without the grant, the menu choice asks for the permission with request code 2 instead
		// of saving.
		assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
		// Discards whatever was recorded as started so far, so the null check below sees only
		// later starts.
		shadowOf(index).getNextStartedActivity();

		index.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		// An empty result array, as for a cancelled request, also counts as no grant.
		index.onRequestPermissionsResult(2, STORAGE, new int[0]);
		assertNull(shadowOf(index).getNextStartedActivity());
		assertFalse(saved("wallpaper.jpg").exists());

		grant();
		// Only a granted result goes on, and with the photo first chosen, position 0's red circle.
		index.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		assertNotNull(attachData(index));
		assertArrayEquals(asset("red_circle.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
	}

	@Test
	public void theRationaleDialogsPositiveButtonAsksForThePermission() {
		// With a rationale requested, the menu choice first shows an explanation dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		Gallery33963_Content content = Robolectric.buildActivity(Gallery33963_Content.class).setup().get();
		shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);

		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(content.getString(R.string.file_save_permission_request), ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());
		// The dialog alone asks nothing; the positive click does, once the main looper runs.
		assertNull(shadowOf(content).getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(content).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withoutAChooserThePickerOpensElseThePhotoIsSetDirectlyWithOneToast() {
		grant();
		// checkActivities makes starts fail for intents that no activity resolves, so only a
		// registered activity can be started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName picker = new ComponentName("system", "system.WallpaperPicker");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
		IntentFilter pick = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		pick.addCategory(Intent.CATEGORY_DEFAULT);
		// A picker registered for ACTION_SET_WALLPAPER with the default category, so that intent
		// resolves.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, pick);
		Gallery33963 index = Robolectric.buildActivity(Gallery33963.class).setup().get();
		chooseWallpaperOnLongPress(thumbnail(index, 0));
		// With only the picker registered, the next started intent is ACTION_SET_WALLPAPER rather
		// than a chooser.
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());

		// Before Android 2.1 there is no picker: the photo is set straight away.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A wallpaper change before the app sets one shows no toast.
		index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		chooseWallpaperOnLongPress(thumbnail(index, 0));
		assertNull(shadowOf(index).getNextStartedActivity());
		// Nothing is started; the bitmap reaches the WallpaperManager's system wallpaper directly.
		assertNotNull(shadowOf(WallpaperManager.getInstance(index)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Two change broadcasts after one direct set give exactly one "Wallpaper set" toast.
		index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
	}
}
