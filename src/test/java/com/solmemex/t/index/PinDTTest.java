/*
 * Drives PinDT for a pin owned by user 1 with one comment by user 3, opened either by the owner or
 * by user 2. Each open passes only the pin id and idles, so PinDT loads the pin and its comments
 * from the server, and that load also counts the visit. The menu popup depends on the viewer: user
 * 2 gets apply, cancel and report, while the owner gets close and also an applications button.
 * Actions that change the pin set result 200 for the caller, and coming back from a comment
 * reloads the list. Because the tables hold the same object as pin, checks read the server's
 * changes straight off it.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.sub.JuBaoT;

import server.Server;
import testsupport.AppTest;

public class PinDTTest extends AppTest {

	private JSONObject pin;

	@Before
	public void pinOfUser1WithAComment() throws Exception {
		// Two places with no applications yet; startTime lies one day (86400000 ms) ahead.
		pin = new JSONObject().put("id", server.nextId()).put("userid", 1).put("type", 5).put("title", "周末爬山")
				.put("remark", "带好水").put("status", 0).put("userCount", 2).put("applyCount", 0)
				.put("startTime", System.currentTimeMillis() + 86400000L).put("createTs", System.currentTimeMillis());
		server.table("activities").put(pin);
		// The comment's author, user 3, is neither the owner nor the viewer in these tests.
		server.table("comments").put(new JSONObject().put("id", server.nextId()).put("activityId", pin.getInt("id"))
				.put("content", "几点出发?").put("user", Server.show(server.byId(3))));
	}

	private PinDT open(int userId) throws Exception {
		App.setUserInfo(Server.show(server.byId(userId)).toString());
		// Only the id goes in, so everything on screen has come from the server.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PinDT.class).putExtra("data",
				new JSONObject().put("id", pin.getInt("id")).toString());
		PinDT t = Robolectric.buildActivity(PinDT.class, i).setup().get();
		idle();
		return t;
	}

	private int applies() {
		int n = 0;
		// Counts only this pin's rows; applications for other pins in the table are ignored.
		for (int i = 0; i < server.table("applies").length(); i++)
			n += server.table("applies").optJSONObject(i).optInt("activityId") == pin.optInt("id") ? 1 : 0;
		return n;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** 点菜单的一项 (pin0 / pin1), 答它的字 */
	private String menu(PinDT t, int item) {
		t.findViewById(R.id.pin_detail_menu_img).performClick();
		// The menu opens as a PopupWindow, and the latest one shown is that menu.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The label is read before the tap because the tap can change it for the next opening.
		String label = text(menu.getContentView(), item);
		menu.getContentView().findViewById(item).performClick();
		idle();
		return label;
	}

	@Test
	public void showsThePinWithItsComments() throws Exception {
		PinDT t = open(2);

		assertEquals("周末爬山", text(t.getWindow().getDecorView(), R.id.pin_title_txt));
		ListView lv = (ListView) t.findViewById(R.id.listview);
		// One comment gives two rows, with the comment at position 1.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("几点出发?", text(lv.getAdapter().getView(1, null, lv), R.id.comment_content_txt));
		// Opening the detail once raised vistCount on the server's object to 1.
		assertEquals(1, pin.getInt("vistCount"));
		// A viewer who is not the owner does not see the applications button.
		assertEquals(View.INVISIBLE, t.findViewById(R.id.pin_detail_contact_txt).getVisibility());
	}

	@Test
	public void applyThenCancelFromTheMenu() throws Exception {
		PinDT t = open(2);

		// The item read "优先申请", and tapping it created one application.
		assertEquals("优先申请", menu(t, R.id.item_popupwindows_pin1));
		assertEquals(1, applies());
		assertEquals(200, shadowOf(t).getResultCode());

		// The same item now reads "取消报名"; tapping it removes the application and brings applyCount
		// back to 0.
		assertEquals("取消报名", menu(t, R.id.item_popupwindows_pin1));
		assertEquals(0, applies());
		assertEquals(0, pin.getInt("applyCount"));
	}

	@Test
	public void theOwnerOpensTheApplications() throws Exception {
		server.table("applies").put(new JSONObject().put("id", server.nextId()).put("activityId", pin.getInt("id"))
				.put("userid", 2).put("applyStatus", 1));
		// Keeps the pin's count in step with the application just added, since the owner's label
		// shows this count.
		pin.put("applyCount", 1);
		PinDT t = open(1);

		// The owner's label shows applyCount in brackets.
		assertEquals("报名管理(1)", text(t.getWindow().getDecorView(), R.id.pin_detail_contact_txt));
		t.findViewById(R.id.pin_detail_contact_txt).performClick();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(ApplyLT.class.getName(), next.getComponent().getClassName());
		assertEquals(pin.getInt("id"), new JSONObject(next.getStringExtra("data")).getInt("id"));
	}

	@Test
	public void theOwnerClosesThePin() throws Exception {
		PinDT t = open(1);

		// For the owner this item reads "关闭活动"; closing needs a confirmation, which the positive
		// button then gives.
		assertEquals("关闭活动", menu(t, R.id.item_popupwindows_pin0));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Status 1 is the same value ApplyLTTest sees after a pin is closed.
		assertEquals(1, pin.getInt("status"));
		assertEquals(200, shadowOf(t).getResultCode());
	}

	@Test
	public void reportThePinFromTheMenu() throws Exception {
		PinDT t = open(2);

		assertEquals("举报", menu(t, R.id.item_popupwindows_pin0));
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(JuBaoT.class.getName(), next.getComponent().getClassName());
		// The report goes out with type 1 and the pin as "data".
		assertEquals(1, next.getIntExtra("JUBAO_TYPE", 0));
		assertEquals(pin.getInt("id"), new JSONObject(next.getStringExtra("data")).getInt("id"));
	}

	@Test
	public void aCommentReloadsAndReturns200() throws Exception {
		PinDT t = open(2);
		// The comment screen gets only the pin id, as the int extra "activityId".
		t.findViewById(R.id.pin_detail_comment_img).performClick();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(PinCommentT.class.getName(), next.getComponent().getClassName());
		assertEquals(pin.getInt("id"), next.getIntExtra("activityId", 0));

		// A comment is stored while the comment screen is open, so the reload has two comments to
		// show.
		server.table("comments").put(new JSONObject().put("id", server.nextId()).put("activityId", pin.getInt("id"))
				.put("content", "九点").put("user", Server.show(server.byId(2))));
		// Delivering 200 is what makes PinDT reload; the intent itself is empty.
		shadowOf(t).receiveResult(next, 200, new Intent());
		idle();

		// One row more than at the start: the same leading row plus two comments.
		assertEquals(3, ((ListView) t.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(200, shadowOf(t).getResultCode());
	}

	@Test
	public void shareGoesToTheShareStandInAndShowsItsAnswer() throws Exception {
		PinDT t = open(2);

		t.findViewById(R.id.pin_detail_share_img).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		// Picks a share target from the popup that the share icon opened.
		picker.getContentView().findViewById(R.id.item_popupwindows_wechat_friend).performClick();
		idle();

		// 分享替身不分享, 答 "取消"
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
	}
}
