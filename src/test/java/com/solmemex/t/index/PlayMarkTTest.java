/*
 * Exercises the check-in map and list screen PlayMarkT against the test server. User 1 sits at a
 * fixed point given both as system properties and as App's location, and check-ins are written
 * straight into the server's checkins table before the screen opens. The tests cover the map
 * location, paging of nearby check-ins newest first, and opening a user from an avatar. They also
 * cover adding a check-in through PlayMarkAddT with the new row shown on top, and the login
 * redirect when no user is set.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.widgets.pullrefresh.PullToRefreshListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.my.user.LoginT;
import com.solmemex.t.sub.UserT;

import server.Server;
import testsupport.AppTest;

public class PlayMarkTTest extends AppTest {

	@Before
	public void user1AtHome() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		// The position is given both as system properties and as App.mLocation, and @After clears
		// both so later tests start without them.
		System.setProperty("solmemex.lat", "31.2304");
		System.setProperty("solmemex.lng", "121.4737");
		App.mLocation = new BDLocation();
		App.getLocation().setLatitude(31.2304);
		App.getLocation().setLongitude(121.4737);
	}

	@After
	public void clearLocation() {
		System.clearProperty("solmemex.lat");
		System.clearProperty("solmemex.lng");
		App.mLocation = null;
	}

	/**
	 * Inserts a raw check-in row with a fresh server id. Only latitude varies, longitude is fixed
	 * at user 1's value, and createTs sets the order.
	 */
	private void checkIn(int userid, String words, double lat, long createTs) throws Exception {
		server.table("checkins").put(new JSONObject().put("id", server.nextId()).put("userid", userid)
				.put("words", words).put("lat", lat).put("lng", 121.4737).put("createTs", createTs));
	}

	private static ListView list(PlayMarkT t) {
		return ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	/** 第 position 条签到 (列表头占第 0 行) */
	private static String words(PlayMarkT t, int position) {
		ListView lv = list(t);
		// Builds a fresh row view at adapter index position + 1 and reads its user_desc_txt.
		return ((TextView) lv.getAdapter().getView(position + 1, null, lv).findViewById(R.id.user_desc_txt)).getText()
				.toString();
	}

	@Test
	public void showsTheMapAndNearbyCheckInsPaged() throws Exception {
		// Twelve nearby rows with rising createTs, so 第11条 is the newest; the Beijing row at
		// latitude 39.9 must not appear.
		for (int i = 0; i < 12; i++) {
			checkIn(2, "第" + i + "条", 31.232, 1000 + i);
		}
		checkIn(3, "北京", 39.9, 5000);
		PlayMarkT t = Robolectric.setupActivity(PlayMarkT.class);
		idle();

		BaiduMap map = ((MapView) t.findViewById(R.id.mapview)).getMap();
		assertEquals(31.2304, map.getLocationData().latitude, 1e-9);
		ListView lv = list(t);
		// The first page is the header plus 10 check-ins, newest first.
		assertEquals(1 + 10, lv.getAdapter().getCount());
		assertEquals("第11条", words(t, 0));

		PullToRefreshListView ptr = (PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview);
		// First visible 0 with 11 visible of 11 total means the end is reached; going idle then
		// loads the next page.
		ptr.onScroll(lv, 0, 11, 11);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		// The remaining two nearby rows are appended with 第0条 last, and the Beijing row is still
		// absent, giving 12.
		assertEquals(1 + 12, lv.getAdapter().getCount());
		assertEquals("第0条", words(t, 11));
	}

	@Test
	public void aTapOnAnAvatarOpensThatUser() throws Exception {
		checkIn(2, "到此一游", 31.232, 1000);
		PlayMarkT t = Robolectric.setupActivity(PlayMarkT.class);
		idle();

		ListView lv = list(t);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.user_avatar_img).performClick();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(UserT.class.getName(), next.getComponent().getClassName());
		// The started UserT gets user 2's record as JSON under data.
		assertEquals("小红", new JSONObject(next.getStringExtra("data")).getString("nickname"));
	}

	@Test
	public void aNewCheckInAtMyPositionGoesOnTop() throws Exception {
		checkIn(2, "早来了", 31.232, 1000);
		PlayMarkT t = Robolectric.setupActivity(PlayMarkT.class);
		idle();

		t.findViewById(R.id.play_mark_add_btn).performClick();
		ShadowActivity.IntentForResult add = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(PlayMarkAddT.class.getName(), add.intent.getComponent().getClassName());
		// Request code 300 ties the add screen's result back to this list.
		assertEquals(300, add.requestCode);

		PlayMarkAddT a = Robolectric.buildActivity(PlayMarkAddT.class, add.intent).setup().get();
		((EditText) a.findViewById(R.id.play_mark_content_et)).setText("外滩真美");
		a.findViewById(R.id.play_mark_submit_txt).performClick();
		idle();
		// Index 1: the row inserted by checkIn sits at 0 and the new one is appended after it,
		// carrying App's coordinates.
		JSONObject row = server.table("checkins").getJSONObject(1);
		assertEquals("外滩真美", row.getString("words"));
		assertEquals(1, row.getInt("userid"));
		assertEquals(31.2304, row.getDouble("lat"), 1e-9);
		assertEquals(121.4737, row.getDouble("lng"), 1e-9);
		assertEquals(200, shadowOf(a).getResultCode());

		// Delivering the add screen's result puts the new check-in at position 0, ahead of the
		// older one.
		shadowOf(t).receiveResult(add.intent, 200, shadowOf(a).getResultIntent());
		assertEquals("外滩真美", words(t, 0));
		assertEquals("早来了", words(t, 1));
	}

	@Test
	public void addingWithoutLoginOpensLoginT() {
		// An empty user object counts as not logged in.
		App.setUserInfo("{}");
		PlayMarkT t = Robolectric.setupActivity(PlayMarkT.class);
		idle();

		t.findViewById(R.id.play_mark_add_btn).performClick();
		assertEquals(LoginT.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}
}
