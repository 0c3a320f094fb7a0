/*
 * Integer codes for when the pending action runs, chosen per interstitial by getState.
 */
package com.mivorio.dev230101.app331245;

/** When an interstitial runs its pending action. */
public final class CallbackTiming {
	public static final int BEFORE_SHOW = 0;
	public static final int AFTER_SHOW = 1;
	public static final int ON_DISMISS = 2;
	public static final int ON_FAILURE = 3;
}
