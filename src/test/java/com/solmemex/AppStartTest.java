/*
 * Tests App-level behaviour with user 1 logged in. It covers the start-up tasks that fetch base
 * data, refresh the user record and upload a location read from system properties; the delivery of
 * fetched messages to the foreground screen; and logout. noFix clears the location properties
 * after each test so that later tests start without them.
 */
package com.solmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.solmemex.t.BaseT;

import server.Server;
import testsupport.AppTest;

/** App 的启动任务、消息到前台界面、退出登录 */
public class AppStartTest extends AppTest {

	/** 前台界面: 记下 refreshSystemMsg 的次数 */
	public static class Screen extends BaseT {
		/**
		 * Counts calls to refreshSystemMsg, so a test can wait until messages have been delivered
		 * to the screen.
		 */
		int refreshed;

		@Override
		protected void refreshSystemMsg() {
			refreshed++;
		}
	}

	/**
	 * Logs in as user 1 by storing its shown record as user info. It returns the live server
	 * record so that tests can change it or watch it.
	 */
	private JSONObject login() throws Exception {
		JSONObject me = server.byId(1);
		App.setUserInfo(Server.show(me).toString());
		return me;
	}

	@After
	public void noFix() {
		System.clearProperty("solmemex.lat");
		System.clearProperty("solmemex.lng");
	}

	@Test
	public void startFetchesBaseDataRefreshesTheUserAndUploadsTheLocation() throws Exception {
		JSONObject me = login();
		// The new nickname can only appear in App if start-up fetched the user again.
		me.put("nickname", "新昵称");
		System.setProperty("solmemex.lat", "30.5");
		System.setProperty("solmemex.lng", "114.3");
		// Robolectric 在 @Before 之前已建好 App: 再走一遍启动
		App.getInstance().onCreate();
		// The upload reaches the server record asynchronously. Once lat has arrived, one idle is
		// enough before the other start-up results are checked.
		waitFor(() -> me.optDouble("lat") == 30.5);
		idle();
		assertTrue(App.getJsonObjectSp("SP_BASE_DATA").has("myPreferences"));
		assertEquals("新昵称", App.getUserInfo().optString("nickname"));
		assertEquals(114.3, App.mLocation.getLongitude(), 1e-9);
		// The location is also cached as a float, hence the wider tolerance.
		assertEquals(30.5f, App.getSp("SP_LAST_LOCATION_LAT", 0f), 1e-6);
		assertEquals(114.3, me.optDouble("lng"), 1e-9);
	}

	@Test
	public void messagesReachTheScreen() throws Exception {
		login();
		Screen t = Robolectric.setupActivity(Screen.class);
		App.getInstance().getUserMsg();
		waitFor(() -> t.refreshed == 1);
		// Two messages are expected, with the follow message first.
		assertEquals(2, App.gPushMsgs.length());
		assertEquals("老王关注了你", App.gPushMsgs.getJSONObject(0).getString("content"));
	}

	@Test
	public void logoutClearsTheLoginCacheAndUnbindsPush() throws Exception {
		JSONObject me = login();
		me.put("channelId", "c1");
		App.setSp("SP_LAST_LOGIN_USER_PASSWORD", "123456");
		App.gPushMsgs = new JSONArray();

		App.logout();
		assertFalse(App.isLogin());
		assertNull(App.getSp("SP_LAST_LOGIN_USER_PASSWORD", null));
		assertNull(App.gPushMsgs);
		// Unbinding push clears channelId on the server asynchronously, after logout itself has
		// returned.
		waitFor(() -> me.optString("channelId").isEmpty());
	}
}
