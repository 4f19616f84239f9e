/*
 * Drives T3T_bak against the test server as user 1 and covers its two tabs. The left tab lists
 * pins user 1 published and loads ten at a time; the right tab lists pins user 1 applied to. Setup
 * seeds eleven extra pins so the left tab needs a second page. Each test then pulls that page,
 * switches tabs, reopens a detail or forces a failed load. The tests share the activity, its list
 * view and the static tab fields on App, and setup resets those fields before every build.
 */
package com.solmemex.t;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.widget.AbsListView;
import android.widget.ListView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.index.PinDT;

import cc.widgets.pullrefresh.PullToRefreshListView;
import server.Server;
import testsupport.AppTest;

public class T3T_bakTest extends AppTest {

	private T3T_bak t;
	private ListView lv;

	/** 用户 1: 发布了拼 4 和 11 个新的 (共 12, 两页), 报名了拼 2 */
	@Before
	public void user1() throws Exception {
		// These fields are static, so they outlive any one activity; clearing them before the
		// build keeps lists from an earlier test out of this one.
		App.t3Tab0 = null;
		App.t3Tab1 = null;
		App.setUserInfo(Server.show(server.byId(1)).toString());
		// createTs drops by one per pin, so "我的0" is the newest and sorts first, and "我的10" is the
		// oldest of these.
		for (int i = 0; i < 11; i++)
			server.table("activities").put(new JSONObject().put("id", server.nextId()).put("userid", 1).put("type", 5)
					.put("title", "我的" + i).put("status", 0).put("createTs", 1797400000000L - i));
		t = Robolectric.buildActivity(T3T_bak.class).setup().get();
		lv = ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Twelve pins exist but only ten arrive, so the first page is full and a second page is
		// possible.
		waitFor(() -> lv.getAdapter().getCount() == 10);
	}

	/** 滚到列表底: 拉下一页 */
	private void scrollToEnd() {
		PullToRefreshListView ptr = (PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview);
		// Marks the last row as visible. With 10 rows the call is onScroll(lv, 9, 1, 10): first
		// visible 9, one visible, 10 in total. The idle state that follows is what starts the
		// load.
		ptr.onScroll(lv, lv.getAdapter().getCount() - 1, 1, lv.getAdapter().getCount());
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private String title(int position) {
		return ((JSONObject) lv.getAdapter().getItem(position)).optString("title");
	}

	@Test
	public void myPinsAndJoinedPinsInTwoTabsPaged() {
		assertEquals("我的0", title(0));
		PullToRefreshListView ptr = (PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview);
		ptr.onScroll(lv, 9, 1, 10);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The first page's 10 plus the 2 left over make 12, and the oldest pin ends the list.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals("海底捞走起", title(11));

		t.findViewById(R.id.tab_1_btn).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("周末爬山", title(0));
		assertEquals(1, ((JSONObject) lv.getAdapter().getItem(0)).optInt("applyStatus"));
	}

	@Test
	public void aChangeInPinDTReloadsTheTabThatShows() throws Exception {
		t.findViewById(R.id.tab_1_btn).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.getAdapter().getView(0, null, lv).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(PinDT.class.getName(), detail.intent.getComponent().getClassName());
		// The same request code comes back through receiveResult below, and that is how the tab
		// learns it should reload.
		assertEquals(400, detail.requestCode);

		// Adds a new application by user 1 for pin 1 while the detail is open, so the reload has
		// something new to show.
		server.table("applies").put(new JSONObject().put("id", server.nextId()).put("activityId", 1).put("userid", 1)
				.put("applyStatus", 1).put("createTs", System.currentTimeMillis()));
		shadowOf(t).receiveResult(detail.intent, 200, null);
		// The count grows by one only if the tab that is showing reloads.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("一起吃小南国", title(0));
	}

	@Test
	public void switchingTabsWhileAPageIsInFlightKeepsEachTabsList() throws Exception {
		// Starts the second-page request; the loop below then polls the private taskRunning flag
		// through reflection every 5 ms.
		scrollToEnd();
		// 第二页请求已发出, 结果还没回到主线程时换到右边
		while (!(Boolean) ReflectionHelpers.getField(t, "taskRunning"))
			Thread.sleep(5);
		t.findViewById(R.id.tab_1_btn).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("周末爬山", title(0));

		t.findViewById(R.id.tab_0_btn).performClick();
		// There is no wait here, because the page that was in flight must already be in the left
		// tab's list, not the right one's.
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("海底捞走起", title(11));
	}

	@Test
	public void aFailedLoadMoreAsksForThatPageAgain() {
		// Nothing answers on port 1 on loopback, so this load-more fails.
		System.setProperty("solmemex.server", "http://127.0.0.1:1");
		scrollToEnd();
		idle();
		System.setProperty("solmemex.server", server.url());
		// The same page is requested again once the address is back; reaching 12 shows the failed
		// page was not skipped.
		scrollToEnd();
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals("海底捞走起", title(11));
	}
}
