/*
 * Exercises browsing: the index grid and its banner, thumbnail loading, opening a photo, paging
 * and captions on the content screen, and Up. Every image load is held in a queue, so each test
 * decides when loads run and in what order; runLoads drains the queue and then idles the main
 * looper so results reach the views.
 */
package com.mivorio.dev230101.app331245;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
	/** The image loads, queued so that a test runs them when it chooses. */
	private final List<Runnable> loads = new ArrayList<Runnable>();

	@Before
	public void queueLoads() {
		// Replaces the executor every AsyncTask uses, including BitmapCache's THREAD_POOL_EXECUTOR
		// call, so a load is only queued until a test runs it.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
	}

	private void runLoads() {
		// The queue is checked on each pass, so loads queued while others run are drained too,
		// first in first out.
		while (!loads.isEmpty()) {
			loads.remove(0).run();
		}
		// onPostExecute is posted to the paused main looper; idling delivers it to the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent at(int position) {
		return new Intent(RuntimeEnvironment.getApplication(), Gallery33963_Content.class).putExtra("index_position", position);
	}

	private static View page(Gallery33963_Content content, int position) {
		// Reads the page fragment's view; the page must already exist in the pager.
		return content.adapter.pages.get(position).get().getView();
	}

	@Test
	public void startShowsTheGridOfThumbnailsAndABanner() {
		Gallery33963 index = Robolectric.buildActivity(Gallery33963.class).setup().get();
		runLoads();

		assertEquals("Wallpapers", index.getTitle().toString());
		RecyclerView grid = (RecyclerView)index.findViewById(R.id.recycler);
		// Three cells, one per photo, and after runLoads each thumbnail holds a drawable.
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertNotNull(((ImageView)grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable());
		}
		assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
		assertEquals(1, ((LinearLayout)index.findViewById(R.id.contentAdLayout)).getChildCount());
		// The first Analytics log is the index screen's resume.
		assertEquals("Photo Index: View (Wallpapers)", ShadowLog.getLogsForTag("Analytics").get(0).msg);
	}

	@Test
	public void columnsAndCellSizeFollowTheDisplay() {
		// The expected sizes equal width over columns: 1000 / 4 = 250 and 1080 / 3 = 360.
		String[] displays = { "w1000dp-h1600dp", "w1080dp-h1920dp" };
		int[] columns = { 4, 3 };
		int[] sizes = { 250, 360 };
		for (int i = 0; i < displays.length; i++) {
			// Qualifiers apply to activities built afterwards, so each pass builds a fresh index.
			RuntimeEnvironment.setQualifiers(displays[i]);
			RecyclerView grid = (RecyclerView)Robolectric.buildActivity(Gallery33963.class).setup().get().findViewById(R.id.recycler);
			assertEquals(columns[i], ((GridLayoutManager)grid.getLayoutManager()).getSpanCount());
			assertEquals(sizes[i], grid.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
		}
	}

	@Test
	public void aThumbnailReusedBeforeItsLoadEndsKeepsNoStaleImage() {
		Gallery33963 index = Robolectric.buildActivity(Gallery33963.class).setup().get();
		RecyclerView grid = (RecyclerView)index.findViewById(R.id.recycler);
		Gallery33963.PhotoAdapter.PhotoViewHolder holder = (Gallery33963.PhotoAdapter.PhotoViewHolder)grid.findViewHolderForAdapterPosition(0);
		// Rebinding position 0's holder to photo 1 queues a second load while the first, for photo
		// 0, is still pending.
		index.adapter.onBindViewHolder(holder, 1);

		// Photo 0's load finishes first, but the holder now stands for photo 1, so that result
		// must not be shown.
		loads.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(holder.thumbnail.getDrawable());
		// Draining the rest includes the rebound photo 1 load, which fills the holder.
		runLoads();
		assertNotNull(holder.thumbnail.getDrawable());
	}

	@Test
	public void tappingAThumbnailOpensItsPhoto() {
		Gallery33963 index = Robolectric.buildActivity(Gallery33963.class).setup().get();
		((RecyclerView)index.findViewById(R.id.recycler)).getChildAt(2).performClick();

		// The start is only recorded, not launched, so the content screen is built from the
		// recorded intent.
		Intent opened = shadowOf(index).getNextStartedActivity();
		assertEquals(Gallery33963_Content.class.getName(), opened.getComponent().getClassName());
		Gallery33963_Content content = Robolectric.buildActivity(Gallery33963_Content.class, opened).setup().get();
		// The clicked cell's position, 2, arrives as the current page.
		assertEquals(2, content.viewPager.getCurrentItem());
	}

	@Test
	public void theContentScreenPagesThroughThePhotos() {
		Gallery33963_Content content = Robolectric.buildActivity(Gallery33963_Content.class, at(0)).setup().get();
		runLoads();
		assertEquals(3, content.adapter.getCount());
		assertNotNull(((ImageView)page(content, 0).findViewById(R.id.photo)).getDrawable());
		assertEquals("Red circle", ((TextView)page(content, 0).findViewById(R.id.title)).getText().toString());
		// A fresh start hides captions.
		assertEquals(View.GONE, page(content, 0).findViewById(R.id.captionPanel).getVisibility());

		// Switching queues page 2's load, which runs below before its image is checked.
		content.viewPager.setCurrentItem(2, false);
		runLoads();
		assertEquals("A blue triangle on white.", ((TextView)page(content, 2).findViewById(R.id.caption)).getText().toString());
		assertNotNull(((ImageView)page(content, 2).findViewById(R.id.photo)).getDrawable());
	}

	@Test
	public void thePageChangeMethodsKeepTheLastPageInStep() {
		Gallery33963_Content content = Robolectric.buildActivity(Gallery33963_Content.class, at(2)).setup().get();
		PhotoViewerFragment last = (PhotoViewerFragment)content.adapter.pages.get(2).get();

		// Shows the last page's captions by hand; onPageScrolled at position 2 with no offset must
		// put them back to the screen's hidden state.
		last.setCaptionVisible(true, false);
		content.onPageScrolled(2, 0f, 0);
		assertEquals(View.GONE, last.getView().findViewById(R.id.captionPanel).getVisibility());
		last.setCaptionVisible(true, false);
		// Leaves pendingPage as showPage would; onPageSelected must clear it and still reset the
		// captions.
		content.viewPager.pendingPage = 2;
		content.onPageSelected(2);
		assertEquals(View.GONE, last.getView().findViewById(R.id.captionPanel).getVisibility());
		assertNull(content.viewPager.pendingPage);
	}

	@Test
	public void theCaptionStateIsSavedAndRestored() {
		ActivityController<Gallery33963_Content> controller = Robolectric.buildActivity(Gallery33963_Content.class, at(1)).setup();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// The default of true makes this fail if the key is missing, so it checks that false is
		// actually written.
		assertEquals(false, saved.getBoolean("CaptionState", true));
		controller.recreate();
		assertEquals(View.GONE, page(controller.get(), 1).findViewById(R.id.captionPanel).getVisibility());

		// A saved state without the key shows the captions.
		saved.remove("CaptionState");
		// setup(saved) hands the bundle to onCreate as the saved state.
		Gallery33963_Content restored = Robolectric.buildActivity(Gallery33963_Content.class, at(1)).setup(saved).get();
		assertEquals(View.VISIBLE, page(restored, 1).findViewById(R.id.captionPanel).getVisibility());
	}

	@Test
	public void upGoesFromTheContentScreenToTheIndexOnly() {
		Gallery33963 index = Robolectric.buildActivity(Gallery33963.class).setup().get();
		// The index shows no Up arrow; the content screen does, its parent being the index.
		assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		Gallery33963_Content content = Robolectric.buildActivity(Gallery33963_Content.class, at(0)).setup().get();
		assertEquals(ActionBar.DISPLAY_HOME_AS_UP, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		// Log 0 is the index's view and log 1 the content screen's.
		assertEquals("Photo: View (Wallpapers)", ShadowLog.getLogsForTag("Analytics").get(1).msg);

		shadowOf(content).clickMenuItem(android.R.id.home);
		// Up starts the index and finishes the content screen.
		assertEquals(Gallery33963.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
		assertTrue(content.isFinishing());
	}
}
