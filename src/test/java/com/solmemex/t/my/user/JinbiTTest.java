/*
 * Tests the coin screen. It shows a balance and three tabs in the list header: spends, charges and
 * exchanges, each paged 10 at a time. Records are seeded straight into the server tables for user
 * 1, which the @Before method logs in. Other tests cover a stale refresh after a tab switch and
 * the round trip to MallT, whose result of 200 reloads records and the cached balance.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class JinbiTTest extends AppTest {

	@Before
	public void login() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
	}

	private void record(String table, JSONObject r) throws Exception {
		// Adds id, userid 1, a code built from a second nextId() and the current time to the given
		// record before inserting it.
		server.table(table).put(r.put("id", server.nextId()).put("userid", 1).put("code", "T" + server.nextId())
				.put("createTs", System.currentTimeMillis()));
	}

	private ListView list(JinbiT t) {
		return ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	/** 第 i 条记录里 id 那个 TextView 的字 */
	private String cell(JinbiT t, int i, int id) {
		ListView lv = list(t);
		return ((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv).findViewById(id)).getText()
				.toString();
	}

	/** 表头里的页签 */
	private void tab(JinbiT t, int id) {
		// Clicks a tab inside the header view at position 0.
		ListView lv = list(t);
		lv.getAdapter().getView(0, null, lv).findViewById(id).performClick();
	}

	private int rows(JinbiT t) {
		ListView lv = list(t);
		// Counts only data rows by taking header and footer views off the adapter count.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void myCoinsAndTheThreeRecordTabsPaged() throws Exception {
		// 12 spends of 5 coins each, two more than one page of 10.
		for (int i = 0; i < 12; i++) {
			record("coinSpends", new JSONObject().put("remark", "支付订单:" + i).put("count", 5));
		}
		record("coinCharges", new JSONObject().put("fromType", 1).put("count", 50));
		record("coinExchanges", new JSONObject().put("count", 2).put("contact", "小明").put("address", "人民路1号")
				.put("remark", "待处理").put("commodity", new JSONObject().put("name", "电影票").put("needCoin", 30)));
		JinbiT t = Robolectric.buildActivity(JinbiT.class).setup().get();
		idle();

		assertEquals("100", ((TextView) t.findViewById(R.id.coin_count_txt)).getText().toString());
		assertEquals(10, rows(t));
		// Newest first: the last inserted record, number 11, heads the list, and a spend of 5
		// shows as -5.
		assertEquals("支付订单:11", cell(t, 0, R.id.gift_title_txt));
		assertEquals("-5 金", cell(t, 0, R.id.gift_coins_txt));
		// Calls the load-more callback directly; page 2 brings the remaining 2 rows, giving 12.
		t.onLastItemVisible();
		idle();
		assertEquals(12, rows(t));

		tab(t, R.id.tab_1_btn);
		idle();
		assertEquals(1, rows(t));
		// A charge with fromType 1 and count 50 must render as the WeChat charge label with 50.
		assertEquals("微信充值50金", cell(t, 0, R.id.gift_title_txt));

		tab(t, R.id.tab_2_btn);
		idle();
		assertEquals("兑换电影票 2份", cell(t, 0, R.id.exchange_sp_name_txt));
		// The needed coins are needCoin times count: 30 × 2 = 60, shown with a minus.
		assertEquals("-60 金", cell(t, 0, R.id.exchange_need_coin_txt));
		assertEquals("处理情况:待处理", cell(t, 0, R.id.exchange_audit_rmark_txt));
	}

	@Test
	public void anAnswerAfterLeavingIsDropped() throws Exception {
		answerAfterLeaving(JinbiT.class); // 请求在路上时返回离开
	}

	@Test
	public void aRefreshAnsweredAfterATabSwitchStaysInItsTab() throws Exception {
		record("coinSpends", new JSONObject().put("remark", "支付订单:0").put("count", 5));
		record("coinCharges", new JSONObject().put("fromType", 1).put("count", 50));
		JinbiT t = Robolectric.buildActivity(JinbiT.class).setup().get();
		idle();
		tab(t, R.id.tab_1_btn);
		idle();
		// No idle() after this tap, so its load cannot finish before the captured answer below.
		tab(t, R.id.tab_0_btn);

		// 消费记录下拉刷新, 请求还没回来就换到充值记录
		HttpResult answer = t.doTask(0, new Object[0]);
		tab(t, R.id.tab_1_btn);
		t.taskDone(0, answer);
		// The late spends answer must not replace the single charge row.
		assertEquals(1, rows(t));
		assertEquals("微信充值50金", cell(t, 0, R.id.gift_title_txt));
	}

	@Test
	public void exchangeOpensTheMallAndItsResultRefreshes() throws Exception {
		JinbiT t = Robolectric.buildActivity(JinbiT.class).setup().get();
		idle();
		tab(t, R.id.tab_2_btn);
		idle();
		assertEquals(0, rows(t));

		t.findViewById(R.id.coin_exchange_btn).performClick();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(MallT.class.getName(), next.getComponent().getClassName());

		// 商城里兑换了: 服务端有了记录, 缓存的金币变了
		record("coinExchanges", new JSONObject().put("count", 1).put("commodity",
				new JSONObject().put("name", "咖啡券").put("needCoin", 10)));
		// Stands for the mall's effect on the cache by setting the cached coin value to 90.
		App.setUserInfo(App.getUserInfo().put("coin", 90).toString());
		// A result of 200 from MallT must reload the exchange list and the balance, and JinbiT
		// itself sets result 200.
		shadowOf(t).receiveResult(next, 200, null);
		idle();

		assertEquals(1, rows(t));
		assertEquals("90", ((TextView) t.findViewById(R.id.coin_count_txt)).getText().toString());
		assertEquals(200, shadowOf(t).getResultCode());
	}
}
