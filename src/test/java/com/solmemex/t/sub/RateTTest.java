/*
 * Drives the rating screen for a paid order of user 1 through its submit button. One test fills in
 * stars, two impression tags and text, and expects the order to reach status 3 with those values.
 * The other checks the toasts that block submitting, in this order: tags, then the tag limit, then
 * stars.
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class RateTTest extends AppTest {

	private JSONObject order;

	@Before
	public void paidOrderOfUser1() throws Exception {
		// The order is kept in a field because the server writes its answer back into this same
		// JSONObject, which the assertions then read.
		App.setUserInfo(Server.show(server.byId(1)).toString());
		App.gBaseData = server.seed.getJSONObject("baseData");
		order = new JSONObject().put("id", server.nextId()).put("userid", 1).put("status", 2).put("coins", 10)
				.put("activity", new JSONObject().put("title", "周末爬山"));
		server.table("orders").put(order);
	}

	private RateT start() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RateT.class).putExtra("data", order.toString());
		return Robolectric.buildActivity(RateT.class, i).setup().get();
	}

	/** 点第 i 个印象标签 (准时, 热情, 健谈, 靠谱, 幽默) */
	private void tag(RateT t, int i) {
		// Builds a fresh row view from the grid's adapter at position i and clicks its button, so
		// positions 0 and 2 are the first and third tags; the first test expects them sent as ids
		// 1,3.
		GridView g = (GridView) t.findViewById(R.id.rate_impression_gridview);
		g.getAdapter().getView(i, null, g).findViewById(R.id.rate_impression_item_btn).performClick();
	}

	@Test
	public void starsImpressionsAndTextCompleteTheOrder() throws Exception {
		RateT t = start();
		// Star image 3 is expected to give score 4.
		t.findViewById(R.id.rate_star3_img).performClick();
		tag(t, 0);
		tag(t, 2);
		((EditText) t.findViewById(R.id.rate_content_et)).setText("很准时");

		t.findViewById(R.id.rate_submit_btn).performClick();
		idle();

		assertEquals(3, order.getInt("status"));
		assertEquals(4, order.getInt("score"));
		assertEquals("1,3", order.getString("impressionIds"));
		assertEquals("很准时", order.getString("appraise"));
		assertEquals(200, shadowOf(t).getResultCode());
		assertTrue(t.isFinishing());
	}

	@Test
	public void needsATagThenStarsAndAtMostThreeTags() throws Exception {
		RateT t = start();
		t.findViewById(R.id.rate_submit_btn).performClick();
		assertEquals("请选择适合TA的标签", ShadowToast.getTextOfLatestToast());

		// Four taps select three tags, and the fourth is refused with the limit toast; with tags
		// now present, submit stops at the missing stars and the order stays at status 2.
		for (int i = 0; i < 4; i++) {
			tag(t, i);
		}
		assertEquals("最多只能选择3项", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.rate_submit_btn).performClick();
		assertEquals("请给TA的评分", ShadowToast.getTextOfLatestToast());
		assertEquals(2, order.getInt("status"));
	}
}
