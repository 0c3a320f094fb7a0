/*
 * Holds the playback states; the receiver test sends Paused by its name().
 */
package com.mivorio.dev230101.app331245;

/** The audio player's states, as it reports them. */
public final class AudioService {
	public enum PlaybackStatus {
		Paused
	}
}
