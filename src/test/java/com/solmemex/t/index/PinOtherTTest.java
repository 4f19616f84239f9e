/*
 * Covers the general pin publish screen PinOtherT. A full publish is checked against every field
 * it stores, along with the order of the validation messages and the coin checks against both the
 * phone balance and the server. It also covers the default end time after a refused attempt and
 * the follow-up dialog for users with an incomplete profile. Each test opens the screen as user 1
 * through open and fills fields through the title, wheel and place helpers. It then submits and
 * idles so the server request completes before the tables and the toast are read.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.util.DateUtil;
import cc.widgets.wheel.WheelView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.T0T;
import com.solmemex.t.my.user.MyInfoT;

import server.Server;
import testsupport.AppTest;

public class PinOtherTTest extends AppTest {

	/**
	 * Screen under test; open replaces it, so a test that opens twice checks the second instance
	 * afterwards.
	 */
	private PinOtherT t;

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void wheel(int id, int item) {
		((WheelView) popup().findViewById(id)).setCurrentItem(item);
	}

	/** 用户 1 (资料完善与否) 打开发布页 */
	private void open(boolean complete) throws Exception {
		// Completeness is set only through the avatar field, which gets a value before the user
		// info is stored in App when complete is true.
		JSONObject me = server.byId(1);
		if (complete) {
			me.put("avatar", "a.png");
		}
		App.setUserInfo(Server.show(me).toString());
		t = Robolectric.setupActivity(PinOtherT.class);
	}

	private void submit() {
		t.findViewById(R.id.pinother_submit_txt).performClick();
		idle();
	}

	/** 用滚轮选后天 10:30, 返回 "yyyy-MM-dd HH:mm" */
	private String pickTime() {
		return pickTime(2);
	}

	/**
	 * Adds days to today, sets the wheels and returns that date at 10:30 as text. The day wheel
	 * gets DAY_OF_MONTH - 1 and the month wheel takes Calendar's zero-based month as is; for
	 * example, with days 2 both wheels land two days ahead.
	 */
	private String pickTime(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		t.findViewById(R.id.pinother_starttime_txt).performClick();
		wheel(R.id.year, c.get(Calendar.YEAR) - 1900);
		wheel(R.id.month, c.get(Calendar.MONTH));
		wheel(R.id.day, c.get(Calendar.DAY_OF_MONTH) - 1);
		wheel(R.id.hour, 10);
		wheel(R.id.minute, 30);
		return DateUtil.DATE_FORMAT.format(c.getTime()) + " 10:30";
	}

	/** PlacePickT 带回的地点 */
	private void pickPlace() {
		t.findViewById(R.id.pinother_address_txt).performClick();
		// The place tap must start PlacePickT for a result; the test answers it directly with code
		// 200 and address, lat and lng extras instead of running that screen.
		Intent toPlace = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(PlacePickT.class.getName(), toPlace.getComponent().getClassName());
		shadowOf(t).receiveResult(toPlace, 200,
				new Intent().putExtra("address", "佘山").putExtra("lat", 31.096).putExtra("lng", 121.19));
	}

	/**
	 * Sets the three fields whose absence is refused: title, start time and place.
	 */
	private void fill() {
		((EditText) t.findViewById(R.id.pinother_title_et)).setText("周末爬山");
		pickTime();
		pickPlace();
	}

	@Test
	public void publishAPin() throws Exception {
		open(true);
		((EditText) t.findViewById(R.id.pinother_title_et)).setText("周末爬山");
		// The girl option is stored as userSex 2 below.
		t.findViewById(R.id.pinother_sextype_girl_txt).performClick();
		t.findViewById(R.id.pinother_user_count_txt).performClick();
		wheel(R.id.wheelview, 3);
		t.findViewById(R.id.pinother_fee_aa_txt).performClick();
		String start = pickTime();
		pickPlace();
		((EditText) t.findViewById(R.id.pinother_remark_et)).setText("早上八点出发");
		// Wheel index 3 shows as 4 in the count field before submit.
		assertEquals("4", ((TextView) t.findViewById(R.id.pinother_user_count_txt)).getText().toString());
		submit();

		JSONObject pin = server.table("activities").getJSONObject(server.table("activities").length() - 1);
		assertEquals(1, pin.getInt("userid"));
		assertEquals(5, pin.getInt("type"));
		assertEquals("周末爬山", pin.getString("title"));
		assertEquals(2, pin.getInt("userSex"));
		assertEquals(4, pin.getInt("userCount"));
		assertEquals("AA", pin.getString("feeType"));
		assertEquals("佘山", pin.getString("address"));
		assertEquals(31.096, pin.getDouble("endLat"), 1e-9);
		assertEquals(DateUtil.REFRESH_FORMAT.parse(start).getTime(), pin.getLong("startTime"));
		// With no end time chosen, the stored end time is 23:59 on the start date; substring(0,
		// 10) keeps the yyyy-MM-dd part.
		assertEquals(DateUtil.REFRESH_FORMAT.parse(start.substring(0, 10) + " 23:59").getTime(), pin.getLong("endTime"));
		assertEquals("早上八点出发", pin.getString("remark"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(200, shadowOf(t).getResultCode());
		assertEquals(pin.getInt("id"), new JSONObject(shadowOf(t).getResultIntent().getStringExtra("data")).getInt("id"));
		assertTrue(t.isFinishing());
	}

	@Test
	public void missingTitleTimeOrPlace() throws Exception {
		open(true);
		// Validation order is title, then start time, then address, and each submit reports only
		// the first one missing.
		submit();
		assertEquals("请输入拼单口号", ShadowToast.getTextOfLatestToast());
		((EditText) t.findViewById(R.id.pinother_title_et)).setText("周末爬山");
		submit();
		assertEquals("请输入开始时间", ShadowToast.getTextOfLatestToast());
		pickTime();
		submit();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		// Comparing with the seed's length proves none of the refused submits created an activity.
		assertEquals(0, server.table("activities").length() - new JSONObject(server.seed.toString())
				.getJSONArray("activities").length());
		assertFalse(t.isFinishing());
	}

	@Test
	public void tooFewCoinsAreRefused() throws Exception {
		open(true);
		fill();
		// 100 金币 + 20 礼物 不够 200
		t.coinChanged(200);
		submit();
		assertEquals("您的金币数量不够", ShadowToast.getTextOfLatestToast());

		// 手机上的余额过时了: 服务端只剩 10
		server.byId(1).put("coin", 10).put("gift", 0);
		t.coinChanged(50);
		submit();
		assertEquals("您的金币数量不够", ShadowToast.getTextOfLatestToast());
		assertEquals(10, server.byId(1).getInt("coin"));
		assertFalse(t.isFinishing());

		// 够的话扣掉, 手机上的余额跟着更新
		server.byId(1).put("coin", 100).put("gift", 20);
		t.coinChanged(110);
		submit();
		assertEquals(0, server.byId(1).getInt("coin"));
		assertEquals(10, server.byId(1).getInt("gift"));
		assertEquals(10, App.getUserInfo().getInt("gift"));
		assertTrue(t.isFinishing());
	}

	/** 服务端拒了一次, 再改到晚一天: 默认结束时间跟着新的开始时间 */
	@Test
	public void aLaterStartAfterARefusalGetsItsOwnEnd() throws Exception {
		open(true);
		fill();
		// A server-side refusal is forced first, so the screen has already handled a start on the
		// first picked day.
		server.byId(1).put("coin", 10).put("gift", 0);
		t.coinChanged(50);
		submit();
		assertEquals("您的金币数量不够", ShadowToast.getTextOfLatestToast());

		// A cost of 0 lets the second submit pass with the same server balance of 10.
		t.coinChanged(0);
		// Three days ahead: the end time must be 23:59 of this new day, not of the day from the
		// refused attempt.
		String start = pickTime(3);
		submit();
		JSONObject pin = server.table("activities").getJSONObject(server.table("activities").length() - 1);
		assertEquals(DateUtil.REFRESH_FORMAT.parse(start).getTime(), pin.getLong("startTime"));
		assertEquals(DateUtil.REFRESH_FORMAT.parse(start.substring(0, 10) + " 23:59").getTime(), pin.getLong("endTime"));
		assertTrue(t.isFinishing());
	}

	@Test
	public void incompleteProfileOffersMyInfoOrHome() throws Exception {
		open(false);
		fill();
		submit();
		// Without an avatar the pin is still published, and only then does this dialog offer to
		// complete the profile.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("完善资料可提高拼单的成功率哦，赶紧完善一下吧！",
				((TextView) dialog.findViewById(R.id.message1)).getText().toString());
		// 已经发布了
		assertEquals(200, shadowOf(t).getResultCode());
		// The negative button goes to the home screen T0T.
		dialog.findViewById(R.id.negativeButton1).performClick();
		assertEquals(T0T.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

		// A fresh screen is opened for the positive-button case.
		open(false);
		fill();
		submit();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton1).performClick();
		// The positive button opens MyInfoT and finishes the publish screen.
		assertEquals(MyInfoT.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		assertTrue(t.isFinishing());
	}
}
