/*
 * Tests the three-page guide GuideT. After the pager jumps to the last page, the visible start
 * button is found among the pager's child pages and clicked. The click must record SP_GUIDE_START,
 * open UbaWebView and finish the activity.
 */
package com.solmemex.t.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cc.CS;

import com.rentarex.uba.UbaWebView;
import com.solmemex.R;

import testsupport.AppTest;

public class GuideTTest extends AppTest {

	@Test
	public void startOnTheLastPageOpensTheWebApp() {
		GuideT t = Robolectric.setupActivity(GuideT.class);
		ViewPager pager = (ViewPager) t.findViewById(R.id.guide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());

		// Passing false skips the scroll animation, and idle lets the pager lay out its pages.
		pager.setCurrentItem(2, false);
		idle();
		View start = null;
		// The pager holds several pages as children, each with its own start button, so the button
		// that is visible is used. If none is visible, start stays null and the click throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.guide_start_btn);
			if (b.getVisibility() == View.VISIBLE) {
				start = b;
			}
		}
		start.performClick();

		assertTrue(t.getSharedPreferences(CS.SHARE_PREFER, 0).getBoolean("SP_GUIDE_START", false));
		assertEquals(UbaWebView.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		assertTrue(t.isFinishing());
	}
}
