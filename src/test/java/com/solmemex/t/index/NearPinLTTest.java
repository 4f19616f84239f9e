/*
 * Opens NearPinLT for each pin type from a fixed location and checks the list, paging and the
 * publish button. Type 1 lists two food pins and publishes through PinFanT. Type 2 lists other
 * pins ten to a page and publishes through PinOtherT. Type 0 lists pins with no publish button. A
 * publish result that comes back with 200 is passed on to NearPinLT's own caller as it finishes.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solmemex.App;
import com.solmemex.R;

import cc.AppCc;
import cc.widgets.pullrefresh.PullToRefreshListView;
import server.Server;
import testsupport.AppTest;

public class NearPinLTTest extends AppTest {

	@Before
	public void atPeoplesSquare() {
		// The location is set before each test so the distances, and with them the list order,
		// stay fixed.
		App.getLocation().setLatitude(31.23);
		App.getLocation().setLongitude(121.47);
	}

	private NearPinLT open(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NearPinLT.class).putExtra("type", type);
		NearPinLT t = Robolectric.buildActivity(NearPinLT.class, i).setup().get();
		// Returns once the first load has put rows in the list.
		waitFor(() -> list(t).getAdapter().getCount() > 0);
		return t;
	}

	private static ListView list(NearPinLT t) {
		return ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	private static String title(ListView lv, int position) {
		return ((JSONObject) lv.getAdapter().getItem(position)).optString("title");
	}

	@Test
	public void foodPinsAndPublishingOneHandsTheResultBack() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		NearPinLT t = open(1);

		ListView lv = list(t);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("一起吃小南国", title(lv, 0));
		assertEquals("海底捞走起", title(lv, 1));

		t.findViewById(R.id.pin_want_publish_btn).performClick();
		ShadowActivity.IntentForResult next = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(PinFanT.class.getName(), next.intent.getComponent().getClassName());
		// The result below is delivered against this same intent, so request code 300 is what
		// NearPinLT sees.
		assertEquals(300, next.requestCode);

		// A 200 result carrying the new pin makes NearPinLT finish and hand the same data back.
		shadowOf(t).receiveResult(next.intent, 200, new Intent().putExtra("data", "{\"id\":9}"));
		assertTrue(t.isFinishing());
		assertEquals(200, shadowOf(t).getResultCode());
		assertEquals("{\"id\":9}", shadowOf(t).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void morePinsArePagedAndPublishedInPinOtherT() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		// endLat grows by 0.1 per pin starting at 32, each farther from 31.23 than the last, so
		// "更多0" comes first among them and "更多10" last.
		for (int i = 0; i < 11; i++)
			server.table("activities").put(new JSONObject().put("id", server.nextId()).put("userid", 3).put("type", 8)
					.put("title", "更多" + i).put("status", 0).put("endLat", 32 + i * 0.1).put("endLng", 121.47));
		NearPinLT t = open(2);

		ListView lv = list(t);
		// One seeded pin of this type plus these 11 makes 12, so page one holds 10.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("周末爬山", title(lv, 0));
		PullToRefreshListView ptr = (PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview);
		// Marks row 9 of 10 as visible; going idle then loads the next page.
		ptr.onScroll(lv, 9, 1, 10);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		// The farthest pin ends the second page.
		assertEquals("更多10", title(lv, 11));

		t.findViewById(R.id.pin_want_publish_btn).performClick();
		assertEquals(PinOtherT.class.getName(),
				shadowOf(t).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void allPinsWithoutPublishing() {
		NearPinLT t = open(0);

		// The seeded data gives four rows for type 0.
		assertEquals(4, list(t).getAdapter().getCount());
		assertEquals(View.GONE, t.findViewById(R.id.pin_want_publish_btn).getVisibility());
	}

	@Test
	public void loggedOutPublishingAsksToLogIn() {
		// With no stored login the list still loads, but publishing is refused.
		AppCc.removeSp("SP_LAST_LOGIN_USER_INFO");
		NearPinLT t = open(1);

		t.findViewById(R.id.pin_want_publish_btn).performClick();
		// null means nothing was started.
		assertNull(shadowOf(t).getNextStartedActivityForResult());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
