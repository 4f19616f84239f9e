/*
 * Drives the food-pin publish screen PinFanT end to end under Robolectric, logged in as user 1 at
 * a fixed location. It first checks that submit is refused until a restaurant and then a start
 * time are chosen. It picks the restaurant through the RestaurantLT screen it starts for a result,
 * and sets the time and head count on popup wheels. It then reads the newest row of the server's
 * activities table and the result the screen returns. The popup and wheel helpers read the latest
 * popup window, so they must run right after the tap that opens it.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.util.DateUtil;
import cc.widgets.pullrefresh.PullToRefreshListView;
import cc.widgets.wheel.WheelView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class PinFanTTest extends AppTest {

	/**
	 * Returns the content view of the most recently shown popup, so it only finds the picker
	 * opened by the last click.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Selects a wheel row by index, not by value, so callers pass offsets such as year - 1900 or a
	 * zero-based month.
	 */
	private static void wheel(int id, int item) {
		((WheelView) popup().findViewById(id)).setCurrentItem(item);
	}

	@Test
	public void publishAFoodPinWithARestaurant() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		App.getLocation().setLatitude(31.2304);
		App.getLocation().setLongitude(121.4737);
		PinFanT t = Robolectric.setupActivity(PinFanT.class);

		t.findViewById(R.id.pinother_submit_txt).performClick();
		assertEquals("请选择餐厅", ShadowToast.getTextOfLatestToast());

		// 餐厅: RestaurantLT 里点第二家的"选择"
		t.findViewById(R.id.pinother_address_txt).performClick();
		// The address tap must start RestaurantLT for a result; this intent is used both to build
		// that screen and to deliver its result back.
		Intent toList = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(RestaurantLT.class.getName(), toList.getComponent().getClassName());
		RestaurantLT list = Robolectric.buildActivity(RestaurantLT.class, toList).setup().get();
		idle();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Position 1 is the second restaurant; the assertions below expect it to be 海底捞 with page
		// /restaurant/2.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.restaurant_select_txt).performClick();
		shadowOf(t).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		t.findViewById(R.id.pinother_submit_txt).performClick();
		assertEquals("请输入开始时间", ShadowToast.getTextOfLatestToast());

		// 时间: 明年 1 月 1 日 10:30 (日比今天小的以后的日子也留得住)
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		t.findViewById(R.id.pinother_starttime_txt).performClick();
		// These are wheel indexes, not values: year - 1900 on the year wheel, and 0 on month and
		// day for January 1.
		wheel(R.id.year, year - 1900);
		wheel(R.id.month, 0);
		wheel(R.id.day, 0);
		wheel(R.id.hour, 10);
		wheel(R.id.minute, 30);
		// 人数: 第 4 项 = 4 人
		t.findViewById(R.id.pinother_user_count_txt).performClick();
		// Index 3 on the count wheel is stored as userCount 4.
		wheel(R.id.wheelview, 3);
		((EditText) t.findViewById(R.id.pinother_remark_et)).setText("七点门口见");

		t.findViewById(R.id.pinother_submit_txt).performClick();
		idle();

		// The newest activity is the last element of the table.
		JSONObject pin = server.table("activities").getJSONObject(server.table("activities").length() - 1);
		assertEquals(1, pin.getInt("type"));
		assertEquals(1, pin.getInt("userid"));
		assertEquals("海底捞", pin.getString("address"));
		assertEquals(server.url() + "/restaurant/2", pin.getString("pinUrl"));
		assertEquals("[\"黄浦区\",\"南京东路\"]", pin.getJSONArray("regions").toString());
		assertEquals(31.235, pin.getDouble("endLat"), 1e-9);
		assertEquals(4, pin.getInt("userCount"));
		assertEquals("七点门口见", pin.getString("remark"));
		// The start time must equal the picked wheel values parsed back with REFRESH_FORMAT, to
		// the minute.
		assertEquals(DateUtil.REFRESH_FORMAT.parse(year + "-01-01 10:30").getTime(), pin.getLong("startTime"));
		// On success the screen returns code 200 with the created pin as JSON under data, whose id
		// matches the stored row, and then finishes.
		assertEquals(200, shadowOf(t).getResultCode());
		assertEquals(pin.getInt("id"), new JSONObject(shadowOf(t).getResultIntent().getStringExtra("data")).getInt("id"));
		assertTrue(t.isFinishing());
	}
}
