/*
 * Checks the photo viewer that GuideT opens. The pager gets one page per comma-separated name,
 * starts on the given index, keeps the page label in step when paging, and closes on a tap.
 */
package com.solmemex.t.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solmemex.R;

import testsupport.AppTest;

public class PhotoZoomPagerTTest extends AppTest {

	@Test
	public void lookImgShowsThePhotosFromTheIndex() {
		GuideT from = Robolectric.setupActivity(GuideT.class);
		// Index 1 counts from 0, so the viewer should open on b.jpg and label it 2/3.
		from.lookImg(1, "a.jpg,b.jpg,c.jpg");
		PhotoZoomPagerT t = Robolectric.buildActivity(PhotoZoomPagerT.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		ViewPager pager = (ViewPager) t.findViewById(R.id.hacky_view_pager);
		TextView page = (TextView) t.findViewById(R.id.photo_page_txt);

		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", page.getText().toString());

		pager.setCurrentItem(2);
		assertEquals("3/3", page.getText().toString());

		pager.getChildAt(0).performClick();
		assertTrue(t.isFinishing());
	}
}
