/*
 * Tests the restaurant search list RestaurantLT against restaurants served by the test server,
 * with the city set to 上海 and the location fixed before each test. Helpers open the screen and
 * idle until the first page loads, open a tab's popup picker and return its list, read row labels,
 * and trigger a search with the right-hand button. The tests cover region and category filters,
 * going back to the radius search, keyword search and nearest-first sort. They also cover the
 * highlight on the chosen sort, paging in steps of 20 with a retry after a failed page, and
 * picking one restaurant through its detail screen.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.util.AppUtil;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.solmemex.App;
import com.solmemex.R;

import testsupport.AppTest;

public class RestaurantLTTest extends AppTest {

	/**
	 * Screen under test, set by open; every helper reads through it, so open must run first.
	 */
	private RestaurantLT t;

	@Before
	public void atPeoplesSquare() {
		App.gCity = "上海";
		App.getLocation().setLatitude(31.2304);
		App.getLocation().setLongitude(121.4737);
	}

	private void open() {
		t = Robolectric.setupActivity(RestaurantLT.class);
		idle();
	}

	private ListView list() {
		return ((PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	/**
	 * Joins the names of all adapter items in list order with commas, so results and their order
	 * compare as one string.
	 */
	private String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(((JSONObject) list().getAdapter().getItem(i)).optString("name"));
		}
		return sb.toString();
	}

	/** 打开 tab 的选择框, 点左边 (child false) 或右边列表的第 row 行 */
	private ListView picker(int tabId, int listId) {
		// The tab tap opens a popup, and the list is looked up in the latest popup window, so this
		// must follow the tap directly.
		t.findViewById(tabId).performClick();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(listId);
	}

	private TextView row(ListView lv, int row) {
		// Builds a fresh row view and reads its name_txt label, which also carries the highlight
		// color.
		return (TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.name_txt);
	}

	private void search() {
		t.findViewById(R.id.navi_right_layout).performClick();
		idle();
	}

	@Test
	public void searchByRegionAndCategoryThroughThePicker() {
		open();
		// 开始: 全部商圈 = 附近 5000 米, 全部菜系 = 美食 (北京的不在)
		assertEquals("小南国,海底捞,外婆家,蜀地源,牛府潮汕火锅", names());

		ListView regions = picker(R.id.restaurant_region_txt, R.id.listview0);
		// "全部商圈" 在最前, 第一个真的区还在
		assertEquals("全部商圈", row(regions, 0).getText().toString());
		assertEquals("黄浦区", row(regions, 1).getText().toString());
		// Clicking row 1 chooses 黄浦区.
		regions.getAdapter().getView(1, null, regions).performClick();
		// Tapping the tab again closes the popup.
		t.findViewById(R.id.restaurant_region_txt).performClick();

		ListView foods = picker(R.id.restaurant_food_category_txt, R.id.listview0);
		assertEquals("全部菜系", row(foods, 0).getText().toString());
		assertEquals("本帮江浙菜", row(foods, 1).getText().toString());
		// Row 2 is a parent category; clicking it fills the right-hand list listview1 with its
		// sub-categories.
		foods.getAdapter().getView(2, null, foods).performClick();
		ListView subs = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview1);
		assertEquals("重庆火锅", row(subs, 0).getText().toString());
		t.findViewById(R.id.restaurant_food_category_txt).performClick();

		search();
		assertEquals("黄浦区", ((TextView) t.findViewById(R.id.restaurant_region_txt)).getText().toString());
		// With only the parent chosen, the tab shows the parent's name and the search filters by
		// it, leaving only 海底捞.
		assertEquals("火锅", ((TextView) t.findViewById(R.id.restaurant_food_category_txt)).getText().toString());
		assertEquals("海底捞", names());
	}

	@Test
	public void allRegionsSearchesAroundMe() {
		open();
		ListView regions = picker(R.id.restaurant_region_txt, R.id.listview0);
		// Row 2 is a concrete region that holds only two of the restaurants.
		regions.getAdapter().getView(2, null, regions).performClick();
		search();
		assertEquals("外婆家,蜀地源", names());

		// 再选回 "全部商圈": 按半径找, 不是找叫这个名字的商区
		regions.getAdapter().getView(0, null, regions).performClick();
		search();
		assertEquals("全部商圈", ((TextView) t.findViewById(R.id.restaurant_region_txt)).getText().toString());
		// The full nearby list returns in its original order.
		assertEquals("小南国,海底捞,外婆家,蜀地源,牛府潮汕火锅", names());
	}

	@Test
	public void keywordAndNearestSort() {
		open();
		((EditText) t.findViewById(R.id.search_et)).setText("火锅");
		// The keyword alone narrows the list to the names containing 火锅.
		search();
		assertEquals("海底捞,牛府潮汕火锅", names());

		((EditText) t.findViewById(R.id.search_et)).setText("");
		// The keyword is cleared first so the sort runs over the full list.
		ListView sorts = picker(R.id.restaurant_sort_txt, R.id.listview0);
		sorts.getAdapter().getView(1, null, sorts).performClick();
		search();
		// Sort row 1 orders by distance from the fixed location, which moves 牛府潮汕火锅 ahead of 蜀地源
		// compared with the default order.
		assertEquals("小南国,海底捞,外婆家,牛府潮汕火锅,蜀地源", names());
	}

	@Test
	public void pickerHighlightsTheCurrentSort() {
		open();
		// Colors are resolved from resources so the test compares the same int values the rows
		// use.
		int green = AppUtil.getColorStateList(R.color.green).getDefaultColor();
		int black = AppUtil.getColorStateList(R.color.black).getDefaultColor();
		ListView sorts = picker(R.id.restaurant_sort_txt, R.id.listview0);
		assertEquals(green, row(sorts, 0).getCurrentTextColor());
		assertEquals(black, row(sorts, 1).getCurrentTextColor());

		sorts.getAdapter().getView(1, null, sorts).performClick();
		// Picking a sort updates the tab label and moves the highlight in the same list at once.
		assertEquals("离我最近", ((TextView) t.findViewById(R.id.restaurant_sort_txt)).getText().toString());
		assertEquals(black, row(sorts, 0).getCurrentTextColor());
		assertEquals(green, row(sorts, 1).getCurrentTextColor());

		// 关了再开, 还是它
		t.findViewById(R.id.restaurant_sort_txt).performClick();
		sorts = picker(R.id.restaurant_sort_txt, R.id.listview0);
		// The reopened picker is a new list, and the highlight still follows row 1.
		assertEquals(green, row(sorts, 1).getCurrentTextColor());
	}

	/** 25 家小店 + 种子, 打开后第一页 20 条 */
	private PullToRefreshListView openWith25More() throws Exception {
		// Appends to the live table before open, so the first request already sees 30 restaurants
		// in 上海 at the fixed point.
		JSONArray all = server.table("restaurants");
		for (int i = 1; i <= 25; i++) {
			all.put(new JSONObject().put("name", "小店" + i).put("city", "上海").put("latitude", 31.2304)
					.put("longitude", 121.4737).put("regions", new JSONArray().put("黄浦区"))
					.put("categories", new JSONArray().put("小吃")));
		}
		open();
		assertEquals(20, list().getAdapter().getCount());
		return (PullToRefreshListView) t.findViewById(R.id.pull_to_refresh_listview);
	}

	@Test
	public void pagesOfTwenty() throws Exception {
		PullToRefreshListView ptr = openWith25More();

		// 滑到底
		ptr.onScroll(list(), 10, 10, 20);
		ptr.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page holds the last 10, so the list grows to 30 with 小店25 last.
		waitFor(() -> list().getAdapter().getCount() == 30);
		assertEquals("小店25", ((JSONObject) list().getAdapter().getItem(29)).optString("name"));

		// 最后一页不满 20 条, 不再加载
		ptr.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		// A page with fewer than 20 rows marks the end, so another idle scroll adds nothing.
		assertEquals(30, list().getAdapter().getCount());
	}

	/** 加载更多失败了, 再滑到底取的还是第二页 */
	@Test
	public void aFailedLoadMoreIsAskedAgain() throws Exception {
		PullToRefreshListView ptr = openWith25More();

		// Pointing the solmemex.dianping property at this address makes the load-more request
		// fail, as the unchanged count of 20 shows.
		System.setProperty("solmemex.dianping", "http://127.0.0.1:1");
		ptr.onScroll(list(), 10, 10, 20);
		ptr.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		assertEquals(20, list().getAdapter().getCount());

		System.setProperty("solmemex.dianping", server.url());
		// After the property is restored, the next idle scroll asks for the same second page
		// again, not a third.
		ptr.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list().getAdapter().getCount() == 30);
		assertEquals("小店25", ((JSONObject) list().getAdapter().getItem(29)).optString("name"));
	}

	@Test
	public void pickOneThroughTheDetail() throws Exception {
		open();
		// Tapping a row opens RestaurantDT with that restaurant's JSON, including its business_url
		// on the test server.
		list().getAdapter().getView(1, null, list()).performClick();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(RestaurantDT.class.getName(), next.getComponent().getClassName());
		JSONObject business = new JSONObject(next.getStringExtra("data"));
		assertEquals("海底捞", business.getString("name"));
		assertEquals(server.url() + "/restaurant/2", business.getString("business_url"));

		RestaurantDT dt = Robolectric.buildActivity(RestaurantDT.class, next).setup().get();
		// Confirm in the detail screen sets its result, which is then handed back to the list.
		dt.findViewById(R.id.navi_right_layout).performClick();
		shadowOf(t).receiveResult(next, shadowOf(dt).getResultCode(), shadowOf(dt).getResultIntent());

		// The list passes the chosen restaurant on with code 200 and finishes, which is what
		// PinFanT's restaurant pick relies on.
		assertEquals(200, shadowOf(t).getResultCode());
		assertEquals("海底捞", new JSONObject(shadowOf(t).getResultIntent().getStringExtra("data")).getString("name"));
		assertTrue(t.isFinishing());
	}
}
