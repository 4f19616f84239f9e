/*
 * Tests the order detail screen OrderDT for an order created in setup. User 3 agrees to user 1's
 * application through HttpService, which writes the first orders row; then user 1 is logged in to
 * open it. Payment goes through the pay button and the ok view of a dialog. A successful payment
 * moves the order on and starts RateT, whose result completes it. The status numbers seen here are
 * 1 awaiting payment, 2 awaiting rating and 4 cancelled.
 */
package com.solmemex.t.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;

import server.Server;
import testsupport.AppTest;

public class OrderDTTest extends AppTest {

	private JSONObject order;

	/** 老王 (3) 同意小明 (1) 报名他的"周末爬山" (10 金): 小明有了待付款的订单 */
	@Before
	public void orderFromAnAcceptedApplication() throws Exception {
		App.setUserInfo(Server.show(server.byId(3)).toString());
		// The agree call runs while user 3 is logged in, so the switch to user 1 must come after
		// it.
		assertTrue(HttpService.agreeActivityApply(1).isSuccess());
		order = server.table("orders").getJSONObject(0);
		App.setUserInfo(Server.show(server.byId(1)).toString());
	}

	private OrderDT start() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDT.class).putExtra("data", order.toString());
		return Robolectric.buildActivity(OrderDT.class, i).setup().get();
	}

	private String status(OrderDT t) {
		return ((TextView) t.findViewById(R.id.order_status_txt)).getText().toString();
	}

	private void pay(OrderDT t) {
		t.findViewById(R.id.order_pay_btn).performClick();
		// The payment dialog is found through ShadowDialog by its ok_txt view, while cancel uses
		// the alert dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt).performClick();
		idle();
	}

	@Test
	public void payWithCoinsThenRate() throws Exception {
		OrderDT t = start();
		assertEquals("待付款", status(t));
		assertEquals("周末爬山", ((TextView) t.findViewById(R.id.pin_title_txt)).getText().toString());

		pay(t);

		assertEquals(2, order.getInt("status"));
		// The 10-coin fee leaves user 1 with 90 coins, and user 3 gains 10 gift.
		assertEquals(90, server.byId(1).getInt("coin"));
		assertEquals(90, App.getUserInfo().getInt("coin"));
		assertEquals(10, server.byId(3).getInt("gift"));
		assertEquals("待评价", status(t));
		assertEquals(200, shadowOf(t).getResultCode());
		Intent rate = shadowOf(t).getNextStartedActivity();
		assertEquals(RateT.class.getName(), rate.getComponent().getClassName());
		assertEquals(order.getInt("id"), new JSONObject(rate.getStringExtra("data")).getInt("id"));

		// A 200 from RateT marks the order finished and hides the bottom action bar.
		shadowOf(t).receiveResult(rate, 200, null); // RateT 评价成功
		assertEquals("已完成", status(t));
		assertEquals(View.GONE, t.findViewById(R.id.order_detail_bottom_layout).getVisibility());
	}

	@Test
	public void payWithTooFewCoins() throws Exception {
		// coin is set to 5, below the 10-coin fee, and gift to 0. The order stays at status 1 and
		// the screen still shows 待付款.
		server.byId(1).put("coin", 5).put("gift", 0);
		OrderDT t = start();

		pay(t);

		assertEquals("您的金币不足", ShadowToast.getTextOfLatestToast());
		assertEquals(1, order.getInt("status"));
		assertEquals("待付款", status(t));
	}

	@Test
	public void cancel() throws Exception {
		OrderDT t = start();

		t.findViewById(R.id.order_cancel_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Confirming the cancel dialog sets status 4, shows a toast and finishes with 200.
		assertEquals(4, order.getInt("status"));
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(200, shadowOf(t).getResultCode());
		assertTrue(t.isFinishing());
	}
}
