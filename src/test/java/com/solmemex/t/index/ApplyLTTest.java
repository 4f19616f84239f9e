/*
 * Covers ApplyLT as the owner of a pin with one application: accepting it, chatting with the
 * applicant, stopping applications and closing the pin. Setup puts the pin and the application
 * into the server's tables as JSONObject references. After an action, the test reads their fields
 * straight off pin and apply to see what the server changed. start opens the activity with the pin
 * as "data" and idles until the list has loaded; row builds the first row after the list's
 * headers.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.widgets.pullrefresh.PullToRefreshListView;

import com.easemob.activity.ChatActivity;
import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class ApplyLTTest extends AppTest {

	private JSONObject pin, apply;

	@Before
	public void pinOfUser1WithAnApplicationOfUser2() throws Exception {
		// User 1 owns the pin, so ApplyLT shows the owner's actions.
		App.setUserInfo(Server.show(server.byId(1)).toString());
		// Two places, 10 coins and one pending application; the remaining-places label and the
		// order below are checked against these.
		pin = new JSONObject().put("id", server.nextId()).put("userid", 1).put("type", 5).put("status", 0)
				.put("userCount", 2).put("coins", 10).put("applyCount", 1).put("title", "周末爬山");
		server.table("activities").put(pin);
		apply = new JSONObject().put("id", server.nextId()).put("activityId", pin.getInt("id")).put("userid", 2)
				.put("applyStatus", 1).put("createTs", 1L);
		server.table("applies").put(apply);
	}

	private ApplyLT start() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyLT.class).putExtra("data", pin.toString());
		ApplyLT t = Robolectric.buildActivity(ApplyLT.class, i).setup().get();
		idle();
		return t;
	}

	private JSONObject last(String table) {
		// New rows are appended, so the last one is the most recent.
		return server.table(table).optJSONObject(server.table(table).length() - 1);
	}

	private View row(ApplyLT t) {
		ListView lv = ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Positions count header views first, so the first application is at
		// getHeaderViewsCount().
		return lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
	}

	@Test
	public void ownerAcceptsAnApplicationAndAnOrderIsMade() throws Exception {
		ApplyLT t = start();
		View row = row(t);
		assertEquals("小红", ((TextView) row.findViewById(R.id.apply_username_txt)).getText().toString());

		row.findViewById(R.id.apply_agree_btn).performClick();
		idle();

		// The server changed the same object the test holds, from status 1 to 2.
		assertEquals(2, apply.getInt("applyStatus"));
		// Accepting creates an order for the applicant at the pin's coin price, carrying the pin
		// and its owner.
		JSONObject order = last("orders");
		assertEquals(2, order.getInt("userid"));
		assertEquals(10, order.getInt("coins"));
		assertEquals(1, order.getInt("status"));
		assertEquals("周末爬山", order.getJSONObject("activity").getString("title"));
		assertEquals("小明", order.getJSONObject("activity").getJSONObject("user").getString("nickname"));
		// The row is built again because the old view was bound before the change.
		assertEquals("已同意", ((TextView) row(t).findViewById(R.id.apply_agree_btn)).getText().toString());
		// Two places minus one accepted applicant leaves 1.
		assertEquals("报名结束(剩余名额1个)", ((TextView) t.findViewById(R.id.apply_stop_btn)).getText().toString());
		// Result 200 tells the caller something changed.
		assertEquals(200, shadowOf(t).getResultCode());
	}

	@Test
	public void chatOpensTheApplicantsConversation() {
		ApplyLT t = start();
		row(t).findViewById(R.id.apply_chat_btn).performClick();

		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		// The conversation opens for user 2, the applicant, not for the owner.
		assertEquals("13800000002", next.getStringExtra("userId"));
	}

	@Test
	public void stopApplications() throws Exception {
		// With an accepted applicant, stopping goes through without a confirmation dialog.
		apply.put("applyStatus", 2);
		ApplyLT t = start();

		t.findViewById(R.id.apply_stop_btn).performClick();
		idle();

		// Stopping moves the pin to status 4.
		assertEquals(4, pin.getInt("status"));
		assertEquals("结束报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, t.findViewById(R.id.apply_stop_btn).getVisibility());
		assertEquals(200, shadowOf(t).getResultCode());
	}

	@Test
	public void closeAPinNobodyWasAcceptedTo() throws Exception {
		ApplyLT t = start();

		// With nobody accepted, the same button asks to confirm closing the pin instead.
		t.findViewById(R.id.apply_stop_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Closing moves the pin to status 1, and the activity then finishes with 200.
		assertEquals(1, pin.getInt("status"));
		assertEquals(200, shadowOf(t).getResultCode());
		assertTrue(t.isFinishing());
	}
}
