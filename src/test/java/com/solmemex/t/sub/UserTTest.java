/*
 * Opens another user's profile as user 1 and checks it against the test server. It covers the
 * header, photo, car and job rows of the list, the visit record, following and blacklisting both
 * ways, and the buttons that start the report, chat and photo screens. Each open idles until the
 * profile load finishes, and reopening a screen shows that a change was kept on the server and not
 * only on screen. An unknown id shows the server's error and leaves the tables untouched.
 */
package com.solmemex.t.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.widgets.HorizontalListView;

import com.easemob.activity.ChatActivity;
import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class UserTTest extends AppTest {

	@Before
	public void loginAs1() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
	}

	/**
	 * The intent carries only id and nickname; values asserted later but never set in a test, such
	 * as the signature and the mobile, come from the server's data for that user.
	 */
	private UserT open(int id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserT.class).putExtra("data",
				new JSONObject().put("id", id).put("nickname", "小红").toString());
		UserT t = Robolectric.buildActivity(UserT.class, i).setup().get();
		idle();
		return t;
	}

	/**
	 * Builds the list row at a position straight from the adapter: 0 is the header, 1 the car
	 * strip, 2 the job row.
	 */
	private static View row(UserT t, int position) {
		ListView lv = (ListView) t.findViewById(R.id.user_listview);
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(Activity t, int id) {
		return ((TextView) t.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProfilePhotosAndCarsAndRecordsTheVisit() throws Exception {
		server.byId(2).put("photos", "a.jpg,b.jpg").put("career", "设计师");
		server.table("cars").put(new JSONObject().put("id", 7).put("userid", 2).put("status", 1).put("brand", "大众")
				.put("model", "朗逸"));
		UserT t = open(2);

		// Opening a profile records a visit with the viewer as userid and the viewed user as
		// relationUserid.
		JSONObject visit = server.table("visits").getJSONObject(0);
		assertEquals(1, visit.getInt("userid"));
		assertEquals(2, visit.getInt("relationUserid"));

		View header = row(t, 0);
		assertEquals("小红", ((TextView) header.findViewById(R.id.user_nickname_txt)).getText().toString());
		assertEquals("个性签名:爱旅行", ((TextView) header.findViewById(R.id.user_signature_txt)).getText().toString());
		// With two photos, user_photo2_img stays hidden, and tapping user_photo1_img passes
		// selectedIndex 1, so the photo views count from 0.
		assertEquals(View.INVISIBLE, header.findViewById(R.id.user_photo2_img).getVisibility());
		header.findViewById(R.id.user_photo1_img).performClick();
		Intent photos = shadowOf(t).getNextStartedActivity();
		assertEquals(PhotoZoomPagerT.class.getName(), photos.getComponent().getClassName());
		assertEquals("a.jpg,b.jpg", photos.getStringExtra("data"));
		assertEquals(1, photos.getIntExtra("selectedIndex", -1));

		ListAdapter cars = ((HorizontalListView) row(t, 1).findViewById(R.id.user_car_horizontal_listview)).getAdapter();
		// Car 7 belongs to user 2, so it is the one entry in the horizontal list.
		assertEquals(1, cars.getCount());
		View car = cars.getView(0, null, null);
		assertEquals("大众", ((TextView) car.findViewById(R.id.car_brand_txt)).getText().toString());
		assertEquals("朗逸", ((TextView) car.findViewById(R.id.car_model_txt)).getText().toString());

		assertEquals("设计师", ((TextView) row(t, 2).findViewById(R.id.user_job_txt)).getText().toString());
	}

	@Test
	public void followAndUnfollow() throws Exception {
		UserT t = open(2);
		assertEquals("关注", text(t, R.id.navi_right_txt));

		t.findViewById(R.id.navi_right_layout).performClick();
		idle();
		assertEquals(1, server.table("follows").length());
		assertEquals(2, server.table("follows").getJSONObject(0).getInt("relationUserid"));
		assertEquals("取消关注", text(t, R.id.navi_right_txt));
		// A fresh screen for the same user also reads 取消关注, so the follow state comes from the
		// server.
		assertEquals("取消关注", text(open(2), R.id.navi_right_txt));

		t.findViewById(R.id.navi_right_layout).performClick();
		idle();
		assertEquals(0, server.table("follows").length());
		assertEquals("关注", text(t, R.id.navi_right_txt));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blackListOnAndOffAnswers200() throws Exception {
		UserT t = open(2);

		t.findViewById(R.id.user_black_btn).performClick();
		idle();
		// The blacklist row names the viewer, user 1, as userid; the screen also sets result code
		// 200 for its caller.
		assertEquals(1, server.table("blacks").getJSONObject(0).getInt("userid"));
		assertEquals("解除黑名单", text(t, R.id.user_black_btn));
		assertEquals("解除黑名单", text(open(2), R.id.user_black_btn));
		assertEquals(200, shadowOf(t).getResultCode());

		t.findViewById(R.id.user_black_btn).performClick();
		idle();
		assertEquals(0, server.table("blacks").length());
		assertEquals("加入黑名单", text(t, R.id.user_black_btn));
	}

	@Test
	public void reportOpensJuBaoT() throws Exception {
		UserT t = open(2);
		t.findViewById(R.id.user_report_btn).performClick();

		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(JuBaoT.class.getName(), next.getComponent().getClassName());
		// The report screen receives type 10 and the profile's JSON with id 2.
		assertEquals(10, next.getIntExtra("JUBAO_TYPE", 0));
		assertEquals(2, new JSONObject(next.getStringExtra("data")).getInt("id"));
	}

	@Test
	public void messageOpensChatWithTheUser() throws Exception {
		UserT t = open(2);
		t.findViewById(R.id.user_send_msg_btn).performClick();

		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		// The mobile is not in the opening intent, so the chat target is taken from the loaded
		// profile.
		assertEquals("13800000002", new JSONObject(next.getStringExtra("data")).getString("mobile"));
	}

	@Test
	public void anUnknownUserShowsTheServersMessage() throws Exception {
		UserT t = open(99);

		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// A failed load records no visit, and the follow button then sends nothing and leaves the
		// screen open.
		assertEquals(0, server.table("visits").length());
		t.findViewById(R.id.navi_right_layout).performClick();
		idle();
		assertEquals(0, server.table("follows").length());
		assertFalse(t.isFinishing());
	}
}
