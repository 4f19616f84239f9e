/*
 * Tests the "who viewed me" screen, which groups visitors into sections by day, loads 10 at a time
 * and resets the visit badge on opening. Visits are seeded into the server's visits table as rows
 * from users 2 or 3 to user 1. Load-more is triggered once by dragging and once through the view's
 * private listener, with the server URL pointed at an unreachable port to make one attempt fail.
 * The stale-answer case is also covered.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.util.DateUtil;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshSectionListView;
import cc.widgets.sectionlist.SectionedBaseAdapter;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class LookMeTTest extends AppTest {

	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms; the L makes the product a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void visitorsGroupedByDayPagedAndBadgeReset() throws Exception {
		JSONObject me = server.byId(1);
		me.put("vist", 12);
		App.setUserInfo(Server.show(me).toString());
		long now = System.currentTimeMillis();
		for (int i = 0; i < 9; i++) {
			// i % 2 alternates the visitor: i = 0 gives user 2, i = 1 user 3, with each visit one
			// second earlier than the last.
			visit(2 + i % 2, now - i * 1000);
		}
		visit(2, now - DAY);
		visit(3, now - DAY - 1000);
		// 12 visits in total: 9 today, 2 yesterday, 1 five days ago.
		visit(2, now - 5 * DAY);

		LookMeT t = Robolectric.buildActivity(LookMeT.class).setup().get();
		ListView list = ((PullToRefreshSectionListView) t.findViewById(R.id.pull_to_refresh_section_listview))
				.getRefreshableView();
		// Waits for the first page to fill before draining with idle().
		waitFor(() -> adapter(list).getCount() > 0);
		idle();
		// 第一页 10 个: 今天 9 个, 昨天 1 个
		assertEquals("[今天 9, 昨天 1]", sections(list));
		// The badge of 12 must drop to 0 both in the cached user and in the server row.
		assertEquals(0, App.getUserInfo().getInt("vist"));
		assertEquals(0, me.getInt("vist"));
		assertEquals(200, shadowOf(t).getResultCode());

		// 滑到底加载下一页
		drag(list, 400, 0);
		drag(list, 400, 0);
		// Page 2 holds the last 2 visits, completing the yesterday section and adding a third
		// section for five days ago.
		waitFor(() -> adapter(list).getSectionCount() == 3);
		assertEquals("[今天 9, 昨天 2, " + DateUtil.formatZhDate(now - 5 * DAY) + " 1]", sections(list));
		// The only row of section 2 is the visit by user 2 five days ago.
		TextView name = (TextView) adapter(list).getItemView(2, 0, null, list).findViewById(R.id.user_name_txt);
		assertEquals("小红", name.getText().toString());
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		long now = System.currentTimeMillis();
		// 25 visits make pages of 10, 10 and 5.
		for (int i = 0; i < 25; i++) {
			visit(2 + i % 2, now - i * 1000);
		}
		LookMeT t = Robolectric.buildActivity(LookMeT.class).setup().get();
		PullToRefreshSectionListView view = (PullToRefreshSectionListView) t
				.findViewById(R.id.pull_to_refresh_section_listview);
		idle();
		// Reads the private listener by reflection so load-more can be called directly, without
		// dragging.
		PullToRefreshBase.OnLastItemVisibleListener more = ReflectionHelpers.getField(view, "mOnLastItemVisibleListener");

		// Port 1 on the loopback address refuses the connection, so this load-more fails; the real
		// URL is restored right after.
		System.setProperty("solmemex.server", "http://127.0.0.1:1"); // 这一次连不上
		more.onLastItemVisible();
		idle();
		System.setProperty("solmemex.server", server.url());
		more.onLastItemVisible();
		idle();
		SectionedBaseAdapter<?> a = adapter(view.getRefreshableView());
		int rows = 0;
		for (int i = 0; i < a.getSectionCount(); i++) {
			rows += a.getCountForSection(i);
		}
		// Pages 1 and 2 give 20; had the failed attempt advanced the page counter, the retry would
		// fetch page 3 with 25 − 20 = 5 rows, giving 15.
		assertEquals(20, rows); // 第二页, 不是第三页
	}

	@Test
	public void anAnswerAfterLeavingIsDropped() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		answerAfterLeaving(LookMeT.class); // 请求在路上时返回离开
	}

	private void visit(int from, long ts) throws Exception {
		JSONObject v = new JSONObject();
		v.put("id", server.nextId());
		v.put("userid", from);
		v.put("relationUserid", 1);
		v.put("createTs", ts);
		server.table("visits").put(v);
	}

	private static SectionedBaseAdapter<?> adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps only when the list has wrapped its adapter for header or footer views.
		return (SectionedBaseAdapter<?>) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** 各组: 组头文字 + 人数 */
	private static String sections(ListView list) {
		SectionedBaseAdapter<?> a = adapter(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getSectionCount(); i++) {
			// Builds each section's header view to read its title, then appends that section's row
			// count.
			TextView title = (TextView) a.getSectionHeaderView(i, null, list).findViewById(R.id.title_txt);
			out.add(title.getText() + " " + a.getCountForSection(i));
		}
		return out.toString();
	}

	/** 手指从 fromY 拖到 toY 再松开 */
	private static void drag(ListView list, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Moves in steps of 40 px, so 400 to 0 gives 11 moves at y = 400, 360, …, 0, each stamped
		// 1000 ms after the last.
		for (int y = fromY; y >= toY; y -= 40) {
			t += 1000;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		t += 1000;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
		idle();
	}
}
