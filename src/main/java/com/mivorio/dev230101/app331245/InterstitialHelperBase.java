/*
 * Base for interstitial helpers that hold one pending action and run it at the moment chosen by
 * getState: before showing, after showing, on dismissal or on failure. show stores the action, and
 * runPendingAction clears it after running, so a stored action runs once. The banner is hidden on
 * each of these paths. A nested receiver stores, in static fields shared by all instances, the
 * audio item reported when playback pauses.
 */
package com.mivorio.dev230101.app331245;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AudioService.PlaybackStatus status;

			// Only intents with the matching action are handled; valueOf throws if the status
			// extra is null or names no constant.
			if ((intent != null) && "".equals(intent.getAction())) {
				String statusName = intent.getStringExtra("");
				status = AudioService.PlaybackStatus.valueOf(statusName);

				//Pick up events passed back by audio player.
				switch (status) {
				case Paused: {
					if (awaitingPause) {
						pendingItem = intent.getParcelableExtra("");
						awaitingPause = false;
					}
					break;
				}
				default: {
					break;
				}
				}
			}
		}
	}

	/** The code to execute. */
	private Runnable pendingAction;
	protected abstract boolean isLoaded();

	/** Set while waiting for the audio service to report that playback paused. */
	static boolean awaitingPause = false;
	/** The audio item reported when playback was paused. */
	static AudioItem pendingItem = null;
	static Context appContext = null;
	static AudioServiceReceiver audioServiceReceiver = null;

	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	boolean enabled = true;
	protected abstract int getState();

	protected abstract boolean canShow(Activity activity);

	/**
	 * With BEFORE_SHOW the action runs first, and the later call finds it cleared. When the helper
	 * is not ready, the action runs here whatever the timing, and the result tells the caller
	 * whether it was ready.
	 */
	public final boolean show(Runnable action) {
		pendingAction = action;

		if (getState() == CallbackTiming.BEFORE_SHOW) {
			runPendingAction();
			AdBannerLoader.hide();
		}

		boolean ready = isReady();

		if (!ready || getState() == CallbackTiming.AFTER_SHOW) {
			runPendingAction();
			AdBannerLoader.hide();
		}

		return ready;
	}

	protected abstract boolean isReady();

	protected abstract void load();

	protected void onClosed() {
	}

	protected final void onDismissed() {
		if (getState() == CallbackTiming.ON_DISMISS) {
			runPendingAction();
		}
		AdBannerLoader.hide();
	}
	/**
	 * A failure runs the action for both the ON_FAILURE and ON_DISMISS timings.
	 */
	protected final void onFailed() {
		if (getState() == CallbackTiming.ON_FAILURE || getState() == CallbackTiming.ON_DISMISS) {
			runPendingAction();
		}
		AdBannerLoader.hide();
	}
}
