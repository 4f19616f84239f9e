/*
 * Tests the T0T home list of pins near the user. Before each test the user is logged in at a fixed
 * position, eleven pins of user 2 are added at growing latitudes, and the activity is opened and
 * left to show its first page of ten rows. The tests pull down to refresh, scroll to the end to
 * load more, check that paging stops once the server has nothing left, and check that a clicked
 * notification reopens T0T with its payload.
 */
package com.solmemex.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.solmemex.App;
import com.solmemex.R;

import cc.widgets.pullrefresh.PullToRefreshListView;
import server.Server;
import testsupport.AppTest;

public class T0TTest extends AppTest {

	private T0T t;
	private PullToRefreshListView ptr;
	private ListView lv;

	/** 用户 1 在 (31.23, 121.47), 服务端共 4 + 11 = 15 个拼 (两页) */
	@Before
	public void loggedInWithTwoPages() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		App.getLocation().setLatitude(31.23);
		App.getLocation().setLongitude(121.47);
		// Latitudes run 32.0, 32.1 and so on up to 33.0, each farther from the user's 31.23, so
		// with nearest first these pins fill the end of the list.
		for (int i = 0; i < 11; i++)
			addPin("远处的拼" + i, 32 + i * 0.1);
		t = Robolectric.buildActivity(T0T.class).setup().get();
		ptr = (PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview);
		lv = ptr.getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() == 10);
	}

	private void addPin(String title, double lat) throws Exception {
		// Each pin gets a fresh server id, type 5, status 0 and the current time, with its end
		// point at the given latitude and the user's longitude.
		server.table("activities").put(new JSONObject().put("id", server.nextId()).put("userid", 2).put("type", 5)
				.put("title", title).put("status", 0).put("endLat", lat).put("endLng", 121.47)
				.put("createTs", System.currentTimeMillis()));
	}

	private String title(int position) {
		return ((JSONObject) lv.getAdapter().getItem(position)).optString("title");
	}

	/** 列表滚到底停下 */
	private void scrollToEnd() {
		int n = lv.getAdapter().getCount();
		// Reports the last row as the only visible one of n. The idle state set next is what
		// triggers loading the next page.
		ptr.onScroll(lv, n - 1, 1, n);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void pullDown() {
		long now = SystemClock.uptimeMillis();
		ptr.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// A single 1490-pixel move goes far past the pull distance, so the release starts a
		// refresh.
		ptr.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 1500, 0));
		ptr.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1500, 0));
	}

	@Test
	public void listsNearestFirstRefreshesAndLoadsTheNextPage() throws Exception {
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("一起吃小南国", title(0));
		assertEquals("小红", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.pin_user_nickname_txt))
				.getText().toString());

		addPin("就在这里", 31.23);
		pullDown();
		waitFor(() -> "就在这里".equals(title(0)));
		// The refresh replaces the list with a first page of ten rows again, now led by the new
		// pin at the user's own latitude.
		assertEquals(10, lv.getAdapter().getCount());

		scrollToEnd();
		// There are 4 + 11 + 1 = 16 pins, so the second page adds six, and the farthest one, at
		// latitude 33.0, comes last.
		waitFor(() -> lv.getAdapter().getCount() == 16);
		assertEquals("远处的拼10", title(15));
	}

	@Test
	public void stopsPagingWhenNoneIsLeft() throws Exception {
		scrollToEnd();
		// Without the extra pin the second page adds five, making 15. A pin added after that is
		// never fetched, because paging has ended.
		waitFor(() -> lv.getAdapter().getCount() == 15);

		addPin("后来的", 40);
		scrollToEnd();
		idle();
		assertEquals(15, lv.getAdapter().getCount());
	}

	@Test
	public void openingANotificationOpensTheHome() {
		// 推送的通知点开了, 首页在前台
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED)
				.setPackage("com.solmemex").putExtra("customContentString", "{\"type\":1,\"refId\":1}"));
		idle();

		// The click restarts T0T itself and passes the payload under notifyData.
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(T0T.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("notifyData").contains("refId"));
	}
}
