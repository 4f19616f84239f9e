/*
 * Tests the blacklist screen. Users are added by tapping the black button on UserT for each one,
 * and BlackT then lists them newest first. The swipe menu removes the user its row currently
 * shows, and a footer loads the next page of 20. Each test logs in as user 1 first, because the
 * rows are stored against the logged-in user.
 */
package com.solmemex.t.my.set;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.sub.UserT;

import server.Server;
import testsupport.AppTest;

public class BlackTTest extends AppTest {

	/**
	 * Opens UserT with a "data" extra that holds only the target id, then taps the black button;
	 * the caller must already have logged in.
	 */
	private void blackFromUserT(int id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserT.class).putExtra("data",
				new JSONObject().put("id", id).toString());
		UserT user = Robolectric.buildActivity(UserT.class, i).setup().get();
		idle();
		user.findViewById(R.id.user_black_btn).performClick();
		idle();
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.black_user_name_txt)).getText().toString();
	}

	@Test
	public void myBlackListAndSwipeRemovesTheRowItShows() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		blackFromUserT(2);
		blackFromUserT(3);

		BlackT t = Robolectric.setupActivity(BlackT.class);
		idle();
		// Unwraps the HeaderViewListAdapter so counts and positions cover only data rows, without
		// header or footer.
		ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) t.findViewById(R.id.xlistview)).getAdapter())
				.getWrappedAdapter();
		// Two blacked users give two rows; the one added second, user 3, sits at position 0.
		assertEquals(2, adapter.getCount());
		// 新的在前: 老王, 小红; 行先为位置 0 建, 再复用给位置 1
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("小红", name(row));

		// The menu of the recycled row must delete user 2, the user it now shows, not user 3 for
		// whom the row was built; so user 3's relation remains.
		row.findViewById(R.id.ll_menu).performClick();
		idle();
		assertEquals(1, server.table("blacks").length());
		assertEquals(3, server.table("blacks").getJSONObject(0).getInt("relationUserid"));
		assertEquals(1, adapter.getCount());
		assertEquals("老王", name(adapter.getView(0, null, null)));
	}

	@Test
	public void theFooterLoadsTheNextPage() throws Exception {
		App.setUserInfo(Server.show(server.byId(1)).toString());
		// Inserts 21 rows straight into the server table, one more than a page, all from user 1
		// against user 2.
		for (int i = 0; i < 21; i++) {
			server.table("blacks").put(new JSONObject().put("id", 100 + i).put("userid", 1).put("relationUserid", 2)
					.put("createTs", System.currentTimeMillis()));
		}
		BlackT t = Robolectric.setupActivity(BlackT.class);
		idle();
		ListView list = (ListView) t.findViewById(R.id.xlistview);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(20, adapter.getCount());
		// The last position of the outer adapter is the footer; clicking it must fetch page 2,
		// which adds the 21st row.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idle();
		assertEquals(21, adapter.getCount());
	}
}
