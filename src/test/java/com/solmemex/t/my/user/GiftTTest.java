/*
 * Tests the gift screen. It shows a gift balance and a frozen amount, with received and spent
 * records on two tabs placed in the list's header view. Records are seeded straight into the
 * giftObtains and giftSpends tables for user 1. The tests also cover an answer that arrives after
 * leaving the screen, and a refresh answered after a tab switch, which must not replace the other
 * tab's list.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class GiftTTest extends AppTest {

	/**
	 * Inserts one record for user 1 into the given table with a fresh id and the current time.
	 */
	private void record(String table, String remark, int count) throws Exception {
		server.table(table).put(new JSONObject().put("id", server.nextId()).put("userid", 1).put("remark", remark)
				.put("count", count).put("code", "G1").put("createTs", System.currentTimeMillis()));
	}

	/**
	 * Builds the first data row, at the position after the header views, and reads one of its
	 * TextViews.
	 */
	private String cell(ListView lv, int id) {
		return ((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(id)).getText()
				.toString();
	}

	@Test
	public void giftBalanceFrozenCoinsAndBothRecords() throws Exception {
		// The actvityCoin value of 15 is what the frozen-coins field must show.
		server.byId(1).put("actvityCoin", 15);
		App.setUserInfo(Server.show(server.byId(1)).toString());
		record("giftObtains", "小红支付订单:周末爬山", 10);
		record("giftSpends", "支付订单:一起吃饭", 4);
		GiftT t = Robolectric.buildActivity(GiftT.class).setup().get();
		idle();

		assertEquals("20", ((TextView) t.findViewById(R.id.gift_count_txt)).getText().toString());
		assertEquals("15", ((TextView) t.findViewById(R.id.no_gift_count_txt)).getText().toString());
		ListView lv = ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		assertEquals("小红支付订单:周末爬山", cell(lv, R.id.gift_title_txt));
		// Received amounts show plain, spent ones with a minus, as the next tab's "-4" shows.
		assertEquals("10 金币", cell(lv, R.id.gift_coins_txt));

		// The tabs live in the header view at position 0, so they are reached through getView(0).
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tab_1_btn).performClick();
		idle();
		assertEquals("支付订单:一起吃饭", cell(lv, R.id.gift_title_txt));
		assertEquals("-4 金币", cell(lv, R.id.gift_coins_txt));
	}

	@Test
	public void anAnswerAfterLeavingIsDropped() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		answerAfterLeaving(GiftT.class); // 请求在路上时返回离开
	}

	@Test
	public void aRefreshAnsweredAfterATabSwitchStaysInItsTab() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		record("giftObtains", "小红支付订单:周末爬山", 10);
		record("giftSpends", "支付订单:一起吃饭", 4);
		GiftT t = Robolectric.buildActivity(GiftT.class).setup().get();
		idle();
		ListView lv = ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		View header = lv.getAdapter().getView(0, null, lv);
		header.findViewById(R.id.tab_1_btn).performClick();
		idle();
		// No idle() after this tap, so its load cannot finish before the captured answer below.
		header.findViewById(R.id.tab_0_btn).performClick();

		// 赠送记录下拉刷新, 请求还没回来就换到消费记录
		HttpResult answer = t.doTask(0, new Object[0]);
		header.findViewById(R.id.tab_1_btn).performClick();
		// Delivering the tab-0 answer after switching to tab 1 must leave the spends record on
		// screen.
		t.taskDone(0, answer);
		assertEquals("支付订单:一起吃饭", cell(lv, R.id.gift_title_txt));
	}
}
