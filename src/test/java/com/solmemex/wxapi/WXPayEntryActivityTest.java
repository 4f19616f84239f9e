/*
 * Runs the WeChat pay result screen against a charge order of user 1 for 50 coins with prepay id
 * wx201. Without a queued pay response, the screen shows an error toast and finishes. With a
 * successful response, it reports success only once the server has the order marked paid, and then
 * the user's coins go up.
 */
package com.solmemex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import server.Server;
import testsupport.AppTest;

public class WXPayEntryActivityTest extends AppTest {

	private JSONObject charge;

	@Before
	public void chargeOrderOfUser1() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		charge = new JSONObject().put("id", server.nextId()).put("userid", 1).put("prepayId", "wx201").put("count", 50)
				.put("status", 0);
		server.table("chargeOrders").put(charge);
	}

	private WXPayEntryActivity paidByWechat() {
		PayResp paid = new PayResp();
		paid.errCode = 0;
		paid.prepayId = "wx201";
		// The response is queued before the activity is built, so the screen receives it as it
		// starts.
		WXAPIFactory.answerNextPay(paid);
		WXPayEntryActivity t = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		idle();
		return t;
	}

	private String result(WXPayEntryActivity t) {
		return ((TextView) t.findViewById(R.id.pay_result_txt)).getText().toString();
	}

	@Test
	public void unpaidShowsFailure() {
		WXPayEntryActivity t = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();

		assertEquals("微信支付异常", ShadowToast.getTextOfLatestToast());
		assertTrue(t.isFinishing());
	}

	@Test
	public void paidQueriesTheChargeOrderAndRefreshesTheUser() throws Exception {
		charge.put("paid", true); // 微信已通知服务端
		WXPayEntryActivity t = paidByWechat();

		assertEquals("支付成功", result(t));
		assertEquals(200, shadowOf(t).getResultCode());
		assertEquals(1, charge.getInt("status"));
		// User 1 starts with 100 coins, as the last test shows unchanged; 100 plus the order's
		// count of 50 gives 150.
		assertEquals(150, App.getUserInfo().getInt("coin"));
		assertEquals(1, server.table("coinCharges").getJSONObject(0).getInt("fromType"));
	}

	@Test
	public void paidButNotYetSettledShowsFailure() throws Exception {
		WXPayEntryActivity t = paidByWechat();

		assertEquals("支付失败", result(t));
		assertEquals(100, App.getUserInfo().getInt("coin"));
	}
}
