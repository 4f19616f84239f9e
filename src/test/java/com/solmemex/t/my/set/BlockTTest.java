/*
 * Tests the block list, where each entry is a name and mobile number, with a cap of 20 shown as a
 * "count/20" label. Entries are added through a dialog that checks the name before the mobile, or
 * seeded straight into the server's blocks table. The swipe menu deletes the entry its row shows
 * and updates the counter. A 21st entry is refused without touching the table. Every test runs
 * logged in as user 1 through loginAs1().
 */
package com.solmemex.t.my.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class BlockTTest extends AppTest {

	@Before
	public void loginAs1() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
	}

	private JSONArray blocks() {
		return server.table("blocks");
	}

	/**
	 * Seeds n rows with ids from nextId(), names and mobiles numbered from 0, and one shared
	 * createTs; seed(2) gives names ending 0 and 1.
	 */
	private void seed(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			blocks().put(new JSONObject().put("id", server.nextId()).put("userid", 1).put("username", "张" + i)
					.put("mobile", "1390000000" + i).put("createTs", 1765843200000L));
		}
	}

	private BlockT open() {
		BlockT t = Robolectric.setupActivity(BlockT.class);
		idle();
		return t;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the wrapped adapter so positions start at the first data row, not at a header.
	 */
	private static ListAdapter adapter(BlockT t) {
		return ((HeaderViewListAdapter) ((ListView) t.findViewById(R.id.xlistview)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void addThroughTheDialogRefusesAnEmptyFieldAndCounts() throws Exception {
		BlockT t = open();
		// With no rows the label reads 0/20.
		assertEquals("0/20", text(t.getWindow().getDecorView(), R.id.block_count_txt));

		// The right navigation button opens the add dialog.
		t.findViewById(R.id.navi_right_layout).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		// With both fields empty only the name message appears, so the name is checked first.
		add.findViewById(R.id.ok_txt).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.block_user_name_et)).setText("张三");
		add.findViewById(R.id.ok_txt).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// A refused entry keeps the dialog open so the user can finish typing.
		assertTrue(add.isShowing());

		((EditText) add.findViewById(R.id.block_user_mobile_et)).setText("13900000000");
		add.findViewById(R.id.ok_txt).performClick();
		idle();
		assertEquals("张三", blocks().getJSONObject(0).optString("username"));
		assertEquals(1, adapter(t).getCount());
		assertEquals("13900000000", text(adapter(t).getView(0, null, null), R.id.block_user_mobile_txt));
		// One accepted entry moves the label to 1/20.
		assertEquals("1/20", text(t.getWindow().getDecorView(), R.id.block_count_txt));
	}

	@Test
	public void swipeMenuDeletesTheRowItShowsAndRecounts() throws Exception {
		seed(2);
		BlockT t = open();
		assertEquals("2/20", text(t.getWindow().getDecorView(), R.id.block_count_txt));
		// 新的在前: 位置 1 是 张0; 行先为位置 0 建, 再复用给位置 1
		View row = adapter(t).getView(1, adapter(t).getView(0, null, null), null);
		assertEquals("张0", text(row, R.id.block_user_name_txt));

		// The recycled row now shows the entry at position 1, so its menu must delete that entry,
		// leaving only the one at position 0 in the table.
		row.findViewById(R.id.ll_menu).performClick();
		idle();
		assertEquals(1, blocks().length());
		assertEquals("张1", blocks().getJSONObject(0).getString("username"));
		assertEquals("1/20", text(t.getWindow().getDecorView(), R.id.block_count_txt));
	}

	@Test
	public void aTwentyFirstIsRefused() throws Exception {
		// Seeds exactly the cap of 20.
		seed(20);
		BlockT t = open();
		// Calls refreshInput directly, skipping the dialog, to reach the limit check with a 21st
		// entry.
		t.refreshInput("李四", "13911111111");
		idle();
		assertEquals("最多屏蔽20人", ShadowToast.getTextOfLatestToast());
		assertEquals(20, blocks().length());
		assertEquals("20/20", text(t.getWindow().getDecorView(), R.id.block_count_txt));
	}
}
