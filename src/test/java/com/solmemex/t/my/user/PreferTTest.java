/*
 * Tests PreferT's tag picker. User 1 starts with one preference, and base data copied from the
 * server seed supplies six tags. Three clicks turn two tags on and one off, then submit. The save
 * is awaited by polling for the success toast, after which the server row and the App cache must
 * both hold the new list.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.GridView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class PreferTTest extends AppTest {

	@Test
	public void picksTagsFromBaseDataAndSubmits() throws Exception {
		JSONObject me = server.byId(1);
		me.put("preference", "电影");
		App.setUserInfo(Server.show(me).toString());
		// Reparsing the seed's text gives App.gBaseData new JSON objects, so the screen cannot
		// alter the seed through it.
		App.gBaseData = new JSONObject(server.seed.getJSONObject("baseData").toString());

		PreferT t = Robolectric.buildActivity(PreferT.class).setup().get();
		GridView grid = (GridView) t.findViewById(R.id.prefer_gridview);
		assertEquals(6, grid.getAdapter().getCount()); // 美食 电影 运动 旅行 音乐 桌游
		grid.getChildAt(0).findViewById(R.id.preference_item_btn).performClick(); // 选 美食
		grid.getChildAt(1).findViewById(R.id.preference_item_btn).performClick(); // 取消 电影
		grid.getChildAt(3).findViewById(R.id.preference_item_btn).performClick(); // 选 旅行

		t.findViewById(R.id.prefer_submit_txt).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Tags come out in grid order, 美食 at 0 and 旅行 at 3, joined by commas without spaces; 電影 is
		// dropped because its click turned it off.
		assertEquals("美食,旅行", me.getString("preference"));
		assertEquals("美食,旅行", App.getUserInfo().getString("preference"));
	}
}
