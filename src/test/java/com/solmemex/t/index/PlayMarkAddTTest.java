/*
 * Tests the two refusals of the check-in form PlayMarkAddT, with user 1 logged in and a location
 * set before each test and cleared after it. Each test checks the toast, that the checkins table
 * stays empty and that the screen stays open.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

/** 签到失败: 空内容, 没有位置 (成功见 PlayMarkTTest) */
public class PlayMarkAddTTest extends AppTest {

	@Before
	public void user1() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		App.mLocation = new BDLocation();
		App.getLocation().setLatitude(31.2304);
		App.getLocation().setLongitude(121.4737);
	}

	@After
	public void clearLocation() {
		// Reset so the location set here does not reach other tests that read App.mLocation.
		App.mLocation = null;
	}

	private PlayMarkAddT submit(String words) {
		PlayMarkAddT t = Robolectric.setupActivity(PlayMarkAddT.class);
		((EditText) t.findViewById(R.id.play_mark_content_et)).setText(words);
		t.findViewById(R.id.play_mark_submit_txt).performClick();
		idle();
		return t;
	}

	@Test
	public void anEmptyTextIsRefused() {
		// Whitespace only counts as empty, so the text is trimmed before the check.
		PlayMarkAddT t = submit("  ");

		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("checkins").length());
		assertFalse(t.isFinishing());
	}

	@Test
	public void noPositionIsRefused() {
		// Cleared before the screen opens, so the form has no location when it submits.
		App.mLocation = null;
		PlayMarkAddT t = submit("外滩真美");

		assertEquals("尚未获取您的坐标信息,请打开定位功能", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("checkins").length());
		assertFalse(t.isFinishing());
	}
}
