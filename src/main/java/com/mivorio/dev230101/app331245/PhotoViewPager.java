/*
 * A ViewPager that remembers the page showPage requested; the field is set before setCurrentItem
 * so page listeners called during the switch can read it.
 */
package com.mivorio.dev230101.app331245;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The content screen's pager, one page a photo. */
public class PhotoViewPager extends ViewPager {
	/** The page that showPage asked for, until the pager selects it. */
	Integer pendingPage;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showPage(int page, boolean smoothScroll) {
		pendingPage = page;
		setCurrentItem(page, smoothScroll);
	}
}
