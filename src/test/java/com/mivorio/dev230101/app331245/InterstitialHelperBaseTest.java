/*
 * Checks when InterstitialHelperBase runs a pending action for each CallbackTiming, and how its
 * pause receiver fills the shared static fields. A counting action records the runs; the
 * Interstitial subclass fixes timing and readiness, with loaded equal to ready and showing always
 * allowed.
 */
package com.mivorio.dev230101.app331245;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {
	/** An interstitial whose timing and readiness the test sets. */
	private static final class Interstitial extends InterstitialHelperBase {
		final int timing;
		final boolean ready;

		Interstitial(int timing, boolean ready) {
			this.timing = timing;
			this.ready = ready;
		}

		@Override
		protected int getState() {
			return timing;
		}

		@Override
		protected boolean isReady() {
			return ready;
		}

		@Override
		protected boolean isLoaded() {
			return ready;
		}

		@Override
		protected boolean canShow(Activity activity) {
			return true;
		}

		@Override
		protected void load() {
		}
	}

	private int runs;
	/**
	 * Each run adds one to runs, which starts at zero in every test because JUnit makes a new
	 * instance per test.
	 */
	private final Runnable action = () -> runs++;

	@Test
	public void eachTimingRunsTheActionOnceAtItsMoment() {
		Interstitial before = new Interstitial(CallbackTiming.BEFORE_SHOW, true);
		// BEFORE_SHOW runs during show; the later dismissal and failure must not run it again.
		assertTrue(before.show(action));
		assertEquals(1, runs);
		before.onDismissed();
		before.onFailed();
		assertEquals(1, runs);

		runs = 0;
		assertTrue(new Interstitial(CallbackTiming.AFTER_SHOW, true).show(action));
		assertEquals(1, runs);

		runs = 0;
		Interstitial dismiss = new Interstitial(CallbackTiming.ON_DISMISS, true);
		dismiss.show(action);
		assertEquals(0, runs);
		// Two dismissals run the ON_DISMISS action once.
		dismiss.onDismissed();
		dismiss.onDismissed();
		assertEquals(1, runs);
	}

	@Test
	public void aFailureRunsFailureAndDismissalActionsButNoOthers() {
		Interstitial failure = new Interstitial(CallbackTiming.ON_FAILURE, true);
		failure.show(action);
		// ON_FAILURE ignores a dismissal and waits for a failure.
		failure.onDismissed();
		assertEquals(0, runs);
		failure.onFailed();
		assertEquals(1, runs);

		Interstitial dismiss = new Interstitial(CallbackTiming.ON_DISMISS, true);
		dismiss.show(action);
		// A failure also runs an ON_DISMISS action, making two runs in all.
		dismiss.onFailed();
		assertEquals(2, runs);
	}

	@Test
	public void withNoAdReadyTheActionRunsAtOnce() {
		Interstitial notReady = new Interstitial(CallbackTiming.ON_DISMISS, false);
		// With no ad ready, show returns false and runs the action at once; a later dismissal does
		// not repeat it.
		assertFalse(notReady.show(action));
		assertEquals(1, runs);
		notReady.onDismissed();
		assertEquals(1, runs);
	}

	/** A pause report; the hidden action and extra keys are the code's own, so the test answers any key. */
	private static Intent paused(final AudioItem item) {
		// An anonymous subclass overrides both getters, so every extra name yields the Paused
		// status or the given item.
		return new Intent("") {
			@Override
			public String getStringExtra(String name) {
				return AudioService.PlaybackStatus.Paused.name();
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T extends Parcelable> T getParcelableExtra(String name) {
				return (T)item;
			}
		};
	}

	@Test
	public void theReceiverKeepsOnlyTheFirstAwaitedPause() {
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		// The static fields outlive a test, so both are reset first.
		InterstitialHelperBase.pendingItem = null;
		InterstitialHelperBase.awaitingPause = false;
		// Not awaiting a pause, so the report is ignored.
		receiver.onReceive(RuntimeEnvironment.getApplication(), paused(new AudioItem()));
		assertNull(InterstitialHelperBase.pendingItem);

		AudioItem first = new AudioItem();
		InterstitialHelperBase.awaitingPause = true;
		receiver.onReceive(RuntimeEnvironment.getApplication(), paused(first));
		// The second report is ignored because the first cleared awaitingPause.
		receiver.onReceive(RuntimeEnvironment.getApplication(), paused(new AudioItem()));
		assertSame(first, InterstitialHelperBase.pendingItem);
		assertFalse(InterstitialHelperBase.awaitingPause);
	}
}
