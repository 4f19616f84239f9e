/*
 * Tests the report screen JuBaoT, with user 1 reporting user 2 through an intent carrying type 10
 * and user 2's shown record as data. Choosing a reason row and submitting writes a report row
 * holding the type, the reported id, the reporter and the reason text, then finishes the activity.
 * Submitting without a reason only shows a toast.
 */
package com.solmemex.t.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class JuBaoTTest extends AppTest {

	private JuBaoT t;

	@Before
	public void reportUser2() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JuBaoT.class).putExtra("JUBAO_TYPE", 10)
				.putExtra("data", Server.show(server.byId(2)).toString());
		t = Robolectric.buildActivity(JuBaoT.class, i).setup().get();
	}

	@Test
	public void reportAUserWithAReason() throws Exception {
		ListView lv = (ListView) t.findViewById(R.id.listview);
		// Item position 1 is clicked with a freshly built row view, and the text of that second
		// reason becomes the report content.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		t.findViewById(R.id.navi_right_layout).performClick();
		idle();

		JSONObject report = server.table("reports").getJSONObject(0);
		assertEquals(10, report.getInt("type"));
		// refId is the id of the user in the data extra, here user 2; userid is the logged-in
		// reporter.
		assertEquals(2, report.getInt("refId"));
		assertEquals(1, report.getInt("userid"));
		assertEquals("广告骚扰", report.getString("content"));
		assertTrue(t.isFinishing());
	}

	@Test
	public void noReasonNoReport() {
		t.findViewById(R.id.navi_right_layout).performClick();
		idle();

		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("reports").length());
		assertFalse(t.isFinishing());
	}
}
