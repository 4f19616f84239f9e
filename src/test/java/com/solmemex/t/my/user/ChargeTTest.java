/*
 * Tests ChargeT, which receives an order string, passes it on to PayTask and finishes with the
 * payment answer. The test checks the decoded order PayTask recorded, result code 600 and a
 * payResult extra that starts with status 6001.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import testsupport.AppTest;

public class ChargeTTest extends AppTest {

	@Test
	public void theOrderGoesToAlipayAndTheUnpaidAnswerComesBack() throws Exception {
		String order = "partner=\"2088\"&subject=\"充值50金\"&total_fee=\"5.00\"";
		// The "dt" extra is the URL-encoded order wrapped in literal double quotes, so ChargeT
		// must strip the quotes and decode before lastOrderInfo can equal the original order.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChargeT.class).putExtra("dt",
				"\"" + URLEncoder.encode(order, "utf-8") + "\"");
		ChargeT t = Robolectric.buildActivity(ChargeT.class, i).setup().get();
		// Blocks until ChargeT finishes itself, which happens only after the payment answer has
		// been handled.
		waitFor(t::isFinishing);

		assertEquals(order, PayTask.lastOrderInfo);
		assertEquals(600, shadowOf(t).getResultCode());
		assertTrue(shadowOf(t).getResultIntent().getStringExtra("payResult").startsWith("resultStatus={6001}"));
	}
}
