/*
 * Drives the mall screen MallT against the test server inherited from AppTest, covering one
 * successful exchange and two refused ones. pick logs a user in by storing the server's shown user
 * record, builds the activity, runs pending work with idle, then clicks an item row. type fills
 * the contact, phone and address fields, and txt reads a label. Each test clicks confirm and calls
 * idle so the request and its callback run, then checks the server tables, the cached user info
 * and the toast.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.widgets.pullrefresh.PullToRefreshListView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class MallTTest extends AppTest {

	/** 以 user 登录, 打开商城, 点第 i 个商品 */
	private MallT pick(int user, int i) throws Exception {
		App.setUserInfo(Server.show(server.byId(user)).toString());
		MallT t = Robolectric.buildActivity(MallT.class).setup().get();
		// idle runs pending work before the list is read, so the adapter has rows when a row view
		// is requested.
		idle();
		ListView lv = ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Rows come after the list's header views, so item i sits at getHeaderViewsCount() + i.
		// The row is built with a null convertView and clicked directly, not through the ListView.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv).performClick();
		return t;
	}

	private void type(MallT t, String contact, String phone, String address) {
		((EditText) t.findViewById(R.id.mall_contact_et)).setText(contact);
		((EditText) t.findViewById(R.id.mall_telphone_et)).setText(phone);
		((EditText) t.findViewById(R.id.mall_address_et)).setText(address);
	}

	private String txt(MallT t, int id) {
		return ((TextView) t.findViewById(id)).getText().toString();
	}

	@Test
	public void exchangeTwoMovieTickets() throws Exception {
		MallT t = pick(1, 0);
		assertEquals(View.VISIBLE, t.findViewById(R.id.mall_selected_data_info_layout).getVisibility());
		assertEquals("C001", txt(t, R.id.mall_sp_code_txt));
		// Two increments then one decrement leave a count of 2. At 30 coins per ticket (the figure
		// noted in tooFewCoins), that gives the 60-coin total checked below.
		t.findViewById(R.id.mall_count_right_txt).performClick();
		t.findViewById(R.id.mall_count_right_txt).performClick();
		t.findViewById(R.id.mall_count_left_txt).performClick();
		assertEquals("2", txt(t, R.id.mall_buy_count_txt));
		assertEquals("60金", txt(t, R.id.mall_sp_need_coin_txt));
		type(t, "小明", "13800000001", "人民路1号");

		t.findViewById(R.id.mall_confirm_btn).performClick();
		idle();

		// 40 is the balance left after the 60-coin charge, and it must appear in the server row
		// and in App's cached user info alike.
		assertEquals(40, server.byId(1).getInt("coin"));
		assertEquals(40, App.getUserInfo().getInt("coin"));
		// Commodity 1 starts with 10 in stock, as tooFewCoins shows it unchanged, so exchanging 2
		// leaves 8.
		assertEquals(8, Server.byId(server.table("commodities"), 1).getInt("count"));
		JSONObject r = server.table("coinExchanges").getJSONObject(0);
		assertEquals(2, r.getInt("count"));
		assertEquals("电影票", r.getJSONObject("commodity").getString("name"));
		assertEquals("人民路1号", r.getString("address"));
		assertEquals("兑换已成功，到兑换记录中查询兑换进度", ShadowToast.getTextOfLatestToast());
		// A successful exchange hides the selection panel again and sets result code 200 on the
		// activity.
		assertEquals(View.INVISIBLE, t.findViewById(R.id.mall_selected_data_info_layout).getVisibility());
		assertEquals(200, shadowOf(t).getResultCode());
	}

	@Test
	public void tooFewCoins() throws Exception {
		MallT t = pick(3, 0); // 老王 10 金, 电影票 30 金
		type(t, "老王", "13800000003", "人民路3号");
		t.findViewById(R.id.mall_confirm_btn).performClick();
		idle();

		assertEquals("您的金币不足", ShadowToast.getTextOfLatestToast());
		// Stock stays at 10 because the refusal writes nothing to the server.
		assertEquals(10, Server.byId(server.table("commodities"), 1).getInt("count"));
	}

	@Test
	public void emptyAddress() throws Exception {
		// Item index 1 is used here. The empty address is refused before any exchange row is
		// written, so coinExchanges stays empty.
		MallT t = pick(1, 1);
		type(t, "小明", "13800000001", "");
		t.findViewById(R.id.mall_confirm_btn).performClick();
		idle();

		assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("coinExchanges").length());
	}
}
