/*
 * Tests T2T, the list of people near the logged-in user. It is opened with tabMode false, and the
 * left navigation button is then visible. Before each test the location is set right beside user
 * 1, and it is cleared afterwards so that later tests start without one. Rows are selected with
 * item clicks. Sending zan opens a dialog for the amount, while pressing send with nobody selected
 * only shows a toast.
 */
package com.solmemex.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.widgets.pullrefresh.PullToRefreshListView;

import com.baidu.location.BDLocation;
import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class T2TTest extends AppTest {

	private T2T t;
	private ListView lv;

	@Before
	public void user1NearMe() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		App.mLocation = new BDLocation();
		App.getLocation().setLatitude(31.2304);
		App.getLocation().setLongitude(121.4737);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), T2T.class).putExtra("tabMode", false);
		t = Robolectric.buildActivity(T2T.class, i).setup().get();
		idle();
		lv = ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	@After
	public void clearLocation() {
		App.mLocation = null;
	}

	private void select(int position) {
		// Passes the position as both the position and the id. The row view is built from the
		// adapter so the click does not depend on layout.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void peopleNearMeNearestFirst() {
		assertEquals(View.VISIBLE, t.findViewById(R.id.navi_left_layout).getVisibility());
		// Two people are expected, nearest first; user 1 is not in the list.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("小红", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.user_name_txt)).getText()
				.toString());
		assertEquals("老王", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.user_name_txt)).getText()
				.toString());
	}

	@Test
	public void sendFiveZanToTheSelectedOnes() throws Exception {
		select(0);
		select(1);
		t.findViewById(R.id.user_send_zan_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Picking the five option and confirming sends five zan to each selected person.
		dialog.findViewById(R.id.send_zan_count5_layout).performClick();
		dialog.findViewById(R.id.ok_txt).performClick();
		idle();

		// User 2 started with 12 and user 3 with 0, and each gains 5. One zans row per recipient
		// records user 1 as the sender.
		assertEquals(12 + 5, server.byId(2).getInt("zan"));
		assertEquals(0 + 5, server.byId(3).getInt("zan"));
		assertEquals(2, server.table("zans").length());
		assertEquals(1, server.table("zans").getJSONObject(0).getInt("userid"));
		assertEquals("送赞成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nobodySelectedAsksToSelect() {
		t.findViewById(R.id.user_send_zan_btn).performClick();

		assertEquals("请选择送赞的人", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
