/*
 * Tests the car grid MyCarsT and its hand-off to AddCarT for adding and editing. Before each test,
 * user 1 is logged in and three car rows are seeded: an approved and an unapproved car for user 1,
 * and one car for user 2. Then the activity is started and the GridView is taken out of its
 * pull-to-refresh wrapper. Add and edit use startActivityForResult: the test captures the intent,
 * runs AddCarT on it through save, and hands AddCarT's result back with receiveResult, so the
 * server write and the grid update are checked separately. Dialog-backed actions finish through
 * confirm.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cc.widgets.pullrefresh.PullToRefreshGridView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

/** 用户 1 的车: 11 审核通过, 12 未审核; 用户 2 的车 13 */
public class MyCarsTTest extends AppTest {

	private MyCarsT t;
	/**
	 * The inner GridView of the pull-to-refresh wrapper, fetched again for every test in openAs1.
	 */
	private GridView grid;

	@Before
	public void openAs1() throws Exception {
		// The login and the seeded cars must be in place before setupActivity, so the first load,
		// finished by idle, sees them.
		App.setUserInfo(Server.show(server.byId(1)).toString());
		car(11, 1, 1, "沪A12345");
		car(12, 1, 0, "沪B00001");
		car(13, 2, 1, "沪C00002");
		t = Robolectric.setupActivity(MyCarsT.class);
		idle();
		grid = ((PullToRefreshGridView) t.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
	}

	/**
	 * Status 1 marks an approved car and 0 an unapproved one. brandIcon is left empty and model is
	 * always 朗逸 for seeded cars.
	 */
	private void car(int id, int userid, int status, String plateNo) throws Exception {
		server.table("cars").put(new JSONObject().put("id", id).put("userid", userid).put("status", status)
				.put("brandIcon", "").put("plateNo", plateNo).put("brand", "大众").put("model", "朗逸"));
	}

	private ListAdapter adapter() {
		return grid.getAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void confirm() {
		// Clicks the positive button of the latest alert dialog only, so it must follow the click
		// that opened that dialog. idle then lets the resulting request finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Builds a new AddCarT from the captured intent on each call, fills plate and brand, and
	 * submits through the navigation bar's right area. The add test therefore starts its second
	 * attempt from fresh fields.
	 */
	private Activity save(Intent i, String plateNo, String brand) {
		AddCarT add = Robolectric.buildActivity(AddCarT.class, i).setup().get();
		((EditText) add.findViewById(R.id.car_plate_no_et)).setText(plateNo);
		((EditText) add.findViewById(R.id.car_brand_et)).setText(brand);
		add.findViewById(R.id.navi_right_layout).performClick();
		idle();
		return add;
	}

	@Test
	public void myCarsInATwoColumnGrid() {
		assertEquals(2, grid.getNumColumns());
		// Only user 1's two cars are counted; car 13 of user 2 does not appear.
		assertEquals(2, adapter().getCount());
		// The info label joins plate, brand and model with single spaces.
		assertEquals("沪A12345 大众 朗逸", text(adapter().getView(0, null, grid), R.id.car_info_txt));
		assertEquals("继续添加", text(t.getWindow().getDecorView(), R.id.my_car_add_btn));
	}

	@Test
	public void addThroughAddCarTRefusesAnEmptyPlate() throws Exception {
		t.findViewById(R.id.my_car_add_btn).performClick();
		Intent i = shadowOf(t).getNextStartedActivityForResult().intent;

		Activity add = save(i, "", "丰田");
		assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
		// Still 3 rows: the empty plate was refused before anything was written.
		assertEquals(3, server.table("cars").length());

		add = save(i, "沪D88888", "丰田");
		// The new car is the fourth row, index 3, owned by the logged-in user 1.
		JSONObject saved = server.table("cars").getJSONObject(3);
		assertEquals(1, saved.getInt("userid"));
		assertEquals("沪D88888", saved.getString("plateNo"));
		assertEquals(200, shadowOf(add).getResultCode());
		Intent result = shadowOf(add).getResultIntent();
		// The default of true makes the check fail if the extra is missing; false marks an add
		// rather than an edit.
		assertFalse(result.getBooleanExtra("editMode", true));

		shadowOf(t).receiveResult(i, 200, result);
		assertEquals(3, adapter().getCount());
		// The new car has no model, yet the label still joins three parts, so "沪D88888 丰田 " ends
		// with a space.
		assertEquals("沪D88888 丰田 ", text(adapter().getView(2, null, grid), R.id.car_info_txt));
	}

	@Test
	public void editThroughAddCarT() throws Exception {
		// Position 1 is car 12. The started intent carries that car as JSON in the data extra, and
		// AddCarT later reports editMode true for it.
		grid.performItemClick(null, 1, 0);
		Intent i = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(12, new JSONObject(i.getStringExtra("data")).getInt("id"));

		Activity edit = save(i, "沪B00001", "本田");
		assertEquals("本田", Server.byId(server.table("cars"), 12).getString("brand"));
		Intent result = shadowOf(edit).getResultIntent();
		assertTrue(result.getBooleanExtra("editMode", false));

		shadowOf(t).receiveResult(i, 200, result);
		// An edit replaces the row in place: the count stays 2 and the unchanged model 朗逸 is kept.
		assertEquals(2, adapter().getCount());
		assertEquals("沪B00001 本田 朗逸", text(adapter().getView(1, null, grid), R.id.car_info_txt));
	}

	@Test
	public void setTheDefaultOnlyForAnApprovedCarAndRedraw() {
		// A one-element array lets the anonymous observer set a flag that the test can read
		// afterwards.
		final boolean[] redrawn = { false };
		adapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		// Car 12 has status 0, so setting it as default is refused with a toast.
		adapter().getView(1, null, grid).findViewById(R.id.car_set_default_txt).performClick();
		assertEquals("未审核车子不能设置为默认", ShadowToast.getTextOfLatestToast());

		adapter().getView(0, null, grid).findViewById(R.id.car_set_default_txt).performClick();
		confirm();
		// defaultCarId must be written both to the server row and to the cached user info, and the
		// adapter must notify its observers so the label redraws as 默认.
		assertEquals(11, server.byId(1).optInt("defaultCarId"));
		assertEquals(11, App.getUserInfo().optInt("defaultCarId"));
		assertTrue(redrawn[0]);
		assertEquals("默认", text(adapter().getView(0, null, grid), R.id.car_set_default_txt));
	}

	@Test
	public void deleteAfterTheConfirm() {
		// Deleting position 1 (car 12) takes effect only after the dialog is confirmed; the row
		// leaves the server and the grid drops to 1 item.
		adapter().getView(1, null, grid).findViewById(R.id.car_delete_txt).performClick();
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Server.byId(server.table("cars"), 12));
		assertEquals(1, adapter().getCount());
	}
}
