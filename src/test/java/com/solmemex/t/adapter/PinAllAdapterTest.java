/*
 * Checks where a tap on a PinAllAdapter row leads, both in T0T and in the PinDT header. Logged in,
 * a tap opens PinDT for a result; logged out, it opens LoginT. In chat mode a row's arrow folds
 * that row, and the detail header opens RestaurantDT and MapLocationT. tapFirstRow sets the
 * location before building T0T so the row order is known, waits for the first load, then taps row
 * 0. Each test reads the outcome from the shadowed activity's next started intent.
 */
package com.solmemex.t.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.T0T;
import com.solmemex.t.index.MapLocationT;
import com.solmemex.t.index.PinDT;
import com.solmemex.t.index.RestaurantDT;
import com.solmemex.t.my.user.LoginT;

import cc.AppCc;
import cc.widgets.pullrefresh.PullToRefreshListView;
import server.Server;
import testsupport.AppTest;

public class PinAllAdapterTest extends AppTest {

	/** 首页第一行 (拼 1, 离得最近) 点一下 */
	private T0T tapFirstRow() {
		// Placing the user here makes pin 1 the nearest, so it is row 0.
		App.getLocation().setLatitude(31.23);
		App.getLocation().setLongitude(121.47);
		T0T t = Robolectric.buildActivity(T0T.class).setup().get();
		ListView lv = ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Rows exist only after the first page has arrived from the server.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		lv.getAdapter().getView(0, null, lv).performClick();
		return t;
	}

	@Test
	public void aTapOpensPinDTWithThePin() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());

		ShadowActivity.IntentForResult next = shadowOf(tapFirstRow()).getNextStartedActivityForResult();
		assertEquals(PinDT.class.getName(), next.intent.getComponent().getClassName());
		// The detail receives the pin as JSON in "data"; only its id is checked.
		assertEquals(400, next.requestCode);
		assertEquals(1, new JSONObject(next.intent.getStringExtra("data")).getInt("id"));
	}

	@Test
	public void loggedOutATapOpensLoginT() {
		// With the stored login info removed there is no user, so the tap goes to login instead of
		// the detail.
		AppCc.removeSp("SP_LAST_LOGIN_USER_INFO");

		Intent next = shadowOf(tapFirstRow()).getNextStartedActivity();
		assertEquals(LoginT.class.getName(), next.getComponent().getClassName());
	}

	/** 聊天模式: 点第一行的箭头, 收起的是这一行 (不是最后绑定的那行) */
	@Test
	public void chatModeArrowFoldsTheTappedRow() {
		T0T t = Robolectric.buildActivity(T0T.class).setup().get();
		ListView lv = ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// More than one child means several rows are bound, so row 0 is not the last one bound.
		waitFor(() -> lv.getChildCount() > 1);
		((PinAllAdapter) lv.getAdapter()).setChatMode(true);
		// setChatMode changes how rows bind; idle lets the list redraw before the rows are read.
		idle();
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.pin_info_content_layout).getVisibility());

		lv.getChildAt(0).findViewById(R.id.pin_chat_expand_img).performClick();
		idle();
		// Row 0 is read again after idle, which shows the fold reached the tapped row.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.pin_info_content_layout).getVisibility());
	}

	/** PinDT 的头 (详情模式): 餐厅和地点 */
	@Test
	public void theDetailOpensTheRestaurantAndThePlace() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		// Only the id is passed and PinDT loads the rest, which is why the test waits for the
		// restaurant button to appear.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PinDT.class).putExtra("data", "{\"id\":1}");
		PinDT t = Robolectric.buildActivity(PinDT.class, i).setup().get();
		waitFor(() -> t.findViewById(R.id.btn_food_store).getVisibility() == View.VISIBLE);

		t.findViewById(R.id.btn_food_store).performClick();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(RestaurantDT.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("detailMode", false));
		JSONObject food = new JSONObject(next.getStringExtra("data"));
		assertEquals("小南国", food.getString("name"));
		// The business URL is built on the server's base address, so it follows whatever
		// server.url() returns.
		assertEquals(server.url() + "/restaurant/1", food.getString("business_url"));

		t.findViewById(R.id.btn_show_map).performClick();
		next = shadowOf(t).getNextStartedActivity();
		assertEquals(MapLocationT.class.getName(), next.getComponent().getClassName());
		assertEquals("小南国", next.getStringExtra("address"));
		// The place is passed as a "lat,lng" string next to the address 小南国.
		assertEquals("31.231,121.474", next.getStringExtra("latLng"));
	}
}
