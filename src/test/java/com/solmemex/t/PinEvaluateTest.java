/*
 * Opens PinEvaluate with user 1 rating user 2 for activity 77, then picks impression labels from
 * the grid, types a comment and submits. The grid shows four labels for the partner's sex. A valid
 * submission stores one assessment row with the chosen label ids joined by commas. Picking four
 * labels is refused with a toast and stores no row, and the navigation left button finishes the
 * activity.
 */
package com.solmemex.t;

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
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class PinEvaluateTest extends AppTest {

	private PinEvaluate t;

	private GridView grid;

	@Before
	public void rateUser2() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		JSONObject data = new JSONObject().put("id", 77).put("user", Server.show(server.byId(2)));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PinEvaluate.class).putExtra("data", data.toString());
		t = Robolectric.buildActivity(PinEvaluate.class, i).setup().get();
		idle();
		grid = (GridView) t.findViewById(R.id.prefer_gridview);
	}

	/**
	 * Clicks the label button at each given grid position, fills in the comment box and submits.
	 * It then idles so the request reaches the server.
	 */
	private void pick(int... positions) {
		for (int p : positions)
			grid.getAdapter().getView(p, null, grid).findViewById(R.id.preference_item_btn).performClick();
		((EditText) t.findViewById(R.id.evaluate_content_et)).setText("很准时");
		t.findViewById(R.id.evaluate_submit_txt).performClick();
		idle();
	}

	@Test
	public void labelsOfThePartnersSexThenSubmit() throws Exception {
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("温柔", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.preference_item_btn))
				.getText().toString());

		pick(0, 3);

		JSONObject a = server.table("assessments").getJSONObject(0);
		// Positions 0 and 3 are stored as 11 and 14, so the row holds label ids, not positions.
		assertEquals("11,14", a.getString("labels"));
		assertEquals("很准时", a.getString("content"));
		assertEquals(2, a.getInt("toUserid"));
		assertEquals(1, a.getInt("fromUserid"));
		assertEquals(77, a.getInt("refId"));
		assertEquals("评价已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreThanThreeLabelsRefused() {
		pick(0, 1, 2, 3);

		assertEquals("好友印象选择只限三个标签", ShadowToast.getTextOfLatestToast());
		// The three-label limit is enforced before sending, so nothing reaches the assessments
		// table.
		assertEquals(0, server.table("assessments").length());
	}

	@Test
	public void backCloses() {
		t.findViewById(R.id.navi_left_layout).performClick();

		assertTrue(t.isFinishing());
	}
}
