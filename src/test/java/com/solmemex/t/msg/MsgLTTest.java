/*
 * Tests the message list MsgLT for user 1 against the server's msgs table. It covers listing
 * newest first, and a refresh that picks up a new message and marks every message read. It also
 * covers deleting one row through its swipe menu, deleting all after a confirm dialog, and opening
 * either a user or a pin when a row is tapped. Each test starts from a freshly opened and loaded
 * screen.
 */
package com.solmemex.t.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.index.PinDT;
import com.solmemex.t.sub.UserT;

import server.Server;
import testsupport.AppTest;

/** 种子: 用户 1 有两条消息 (1 小红看了你的资料, 2 老王关注了你), 列表新的在前 */
public class MsgLTTest extends AppTest {

	private MsgLT t;
	/**
	 * xlistview wraps the rows in a HeaderViewListAdapter; adapter() unwraps it so row indexes
	 * skip the header.
	 */
	private ListView lv;

	@Before
	public void openAs1() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		t = Robolectric.setupActivity(MsgLT.class);
		idle();
		lv = (ListView) t.findViewById(R.id.xlistview);
	}

	private ListAdapter adapter() {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String content(View row) {
		return ((TextView) row.findViewById(R.id.msg_content_txt)).getText().toString();
	}

	private JSONArray msgs() {
		return server.table("msgs");
	}

	@Test
	public void listedAndRefreshMarksRead() throws Exception {
		assertEquals(2, adapter().getCount());
		assertEquals("老王关注了你", content(adapter().getView(0, null, lv)));
		// Unread message 9 has a createTs later than the seeded rows, so it must land first.
		msgs().put(new JSONObject().put("id", 9).put("userid", 1).put("type", 5).put("refId", 2)
				.put("content", "小红赞了你").put("createTs", 1765850000000L).put("read", 0));

		t.onRefresh();
		waitFor(() -> adapter().getCount() == 3);
		assertEquals("小红赞了你", content(adapter().getView(0, null, lv)));
		// After the refresh every message, not only the new one, has read set to 1.
		for (int i = 0; i < msgs().length(); i++) {
			assertEquals(1, msgs().getJSONObject(i).getInt("read"));
		}
	}

	@Test
	public void swipeMenuDeletesTheRowItShowsWhenRecycled() throws Exception {
		View row = adapter().getView(0, null, lv);
		// Row 0's view is reused as convertView for row 1, so the menu must act on the row now
		// shown, message 1.
		row = adapter().getView(1, row, lv);
		assertEquals("小红看了你的资料", content(row));

		row.findViewById(R.id.ll_menu).performClick();
		idle();
		assertEquals(1, msgs().length());
		// Only message 2 remains.
		assertEquals(2, msgs().getJSONObject(0).getInt("id"));
		assertEquals(1, adapter().getCount());
		assertEquals("老王关注了你", content(adapter().getView(0, null, lv)));
	}

	@Test
	public void deleteAllAfterTheConfirm() {
		t.findViewById(R.id.navi_right_layout).performClick();
		// Delete-all runs only after the positive button of the confirm dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, msgs().length());
		assertEquals(0, adapter().getCount());
	}

	@Test
	public void tapOpensTheUserOrThePin() throws Exception {
		// 头部占位置 0: 位置 1 是第一条 (老王关注了你, 用户 3)
		lv.performItemClick(null, 1, 0);
		idle();
		Intent user = shadowOf(t).getNextStartedActivity();
		assertEquals(UserT.class.getName(), user.getComponent().getClassName());
		// User 3's record is passed as data.
		assertEquals("老王", new JSONObject(user.getStringExtra("data")).getString("nickname"));

		// A message with type 1 and refId 1; after the refresh it is the newest and sits at
		// position 1.
		msgs().put(new JSONObject().put("id", 9).put("userid", 1).put("type", 1).put("refId", 1)
				.put("content", "有人报名了你的拼").put("createTs", 1765850000000L));
		t.onRefresh();
		waitFor(() -> adapter().getCount() == 3);
		lv.performItemClick(null, 1, 0);
		idle();
		Intent pin = shadowOf(t).getNextStartedActivity();
		assertEquals(PinDT.class.getName(), pin.getComponent().getClassName());
		// The pin id comes from the message's refId.
		assertEquals(1, new JSONObject(pin.getStringExtra("data")).getInt("id"));
	}
}
