package com.solmemex.t.sub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solmemex.R;

import testsupport.AppTest;

public class PhotoZoomPagerTTest extends AppTest {

	@Test
	public void showsThePhotosGivenFromTheIndex() {
		String photos = server.url() + "/upload/temp/a.jpg," + server.url() + "/upload/temp/b.jpg,"
				+ server.url() + "/upload/temp/c.jpg";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoZoomPagerT.class);
		intent.putExtra("data", photos);
		intent.putExtra("selectedIndex", 1);
		PhotoZoomPagerT t = Robolectric.buildActivity(PhotoZoomPagerT.class, intent).setup().get();
		ViewPager pager = (ViewPager) t.findViewById(R.id.hacky_view_pager);
		TextView page = (TextView) t.findViewById(R.id.photo_page_txt);

		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", page.getText().toString());

		pager.setCurrentItem(2);
		assertEquals("3/3", page.getText().toString());
	}
}
