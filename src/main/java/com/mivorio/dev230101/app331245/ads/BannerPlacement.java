/*
 * Places where a banner can go; CONTENT is the only one.
 */
package com.mivorio.dev230101.app331245.ads;

/** Where a banner is shown. */
public enum BannerPlacement {
	CONTENT
}
