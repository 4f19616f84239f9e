/*
 * Exercises the dialogs and the coins popup, using SetT as their host and a callback that appends
 * whatever they report to got. UsedRouteDialog lists the routes saved under SP_USED_ROUTES and
 * marks the one passed in. The two filter dialogs report only when ok is tapped, and the coins
 * wheel reports its amount on a touch release. This class runs on the plain Robolectric runner
 * rather than AppTest, so no server is involved.
 */
package com.solmemex.t.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.widgets.wheel.WheelView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.my.SetT;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * Field initialisers run for each test instance, so every test gets a fresh activity and an
	 * empty got.
	 */
	private SetT t = Robolectric.setupActivity(SetT.class);
	private final List<Object> got = new ArrayList<Object>();

	/**
	 * Taps the views in the order given, as a user would.
	 */
	private static void click(Dialog d, int... ids) {
		for (int id : ids) {
			d.findViewById(id).performClick();
		}
	}

	@Test
	public void usedRoutesComeFromThePreferenceAndTheTappedOneIsReported() throws Exception {
		JSONArray routes = new JSONArray("[{startAddress:'家',endAddress:'公司',startLat:1,startLng:2,endLat:3,endLng:4},"
				+ "{startAddress:'公司',endAddress:'机场',startLat:3,startLng:4,endLat:5,endLng:6}]");
		// The rows come from this preference; the third constructor argument, route 0, is the one
		// shown as checked.
		App.setSp("SP_USED_ROUTES", routes.toString());
		UsedRouteDialog d = new UsedRouteDialog(t, route -> got.add(route.optString("endAddress")), routes.getJSONObject(0));
		d.show();
		// Idling lets the list lay out its rows; without it getChildAt has nothing to return.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) d.findViewById(R.id.used_route_listview);
		assertEquals(2, lv.getAdapter().getCount());
		View row0 = lv.getChildAt(0), row1 = lv.getChildAt(1);
		assertEquals("终:公司", ((TextView) row0.findViewById(R.id.used_route_end_address_txt)).getText().toString());
		assertEquals(R.drawable.check_full, checkOf(row0));
		assertEquals(R.drawable.check_empty, checkOf(row1));

		lv.performItemClick(row1, 1, 1);
		// Advances the clock by 200 ms so that anything the click posted with a delay runs before
		// the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(List.of("机场"), got);
		assertFalse(d.isShowing());
	}

	private static int checkOf(View row) {
		// The resource id the row's check image was created from tells a full check from an empty
		// one.
		return shadowOf(((ImageView) row.findViewById(R.id.used_route_selected_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void indexFilterReportsTypeAndSexOnOk() {
		IndexUserFilterDialog d = new IndexUserFilterDialog(t, (sex, type) -> got.add(sex + "/" + type), 0, 1);
		d.show();
		click(d, R.id.pin_linerlayout_3, R.id.user_sex_12_txt);
		assertEquals(R.drawable.icon_pinjuhui2,
				shadowOf(((ImageView) d.findViewById(R.id.pinjuhui_type1_txt)).getDrawable()).getCreatedFromResId());
		assertEquals(List.of(), got); // 只有确定才报告
		click(d, R.id.pinche_type1_txt, R.id.ok_txt);
		// The dialog reports once, as a "sex/type" string, using the choices standing when ok was
		// tapped.
		assertEquals(List.of("1/0"), got);
		assertFalse(d.isShowing());
	}

	@Test
	public void userFilterReportsSexAndAgeOnOk() {
		UserFilterDialog d = new UserFilterDialog(t, (sex, age) -> got.add(sex + "/" + age), 0, 0);
		d.show();
		click(d, R.id.user_sex_2_txt, R.id.user_age_2_txt, R.id.ok_txt);
		// Same shape as the index filter: one "sex/age" string, reported after ok.
		assertEquals(List.of("3/2"), got);
		assertFalse(d.isShowing());
	}

	@Test
	public void coinsWheelReportsItsAmount() {
		CoinsSelectPopView p = new CoinsSelectPopView(t, coins -> got.add(coins), 10);
		View v = p.getContentView();
		WheelView wheel = (WheelView) v.findViewById(R.id.wheelview);
		// With a starting amount of 10, the wheel opens at item 2.
		assertEquals(2, wheel.getCurrentItem());
		wheel.setCurrentItem(4);
		// 在弹窗上方 (遮罩处) 松手: 报告当前金额并关闭
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Without a measure and layout the views have no size, so the touch would not land in a
		// known area.
		v.layout(0, 0, 480, 800);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Item 4 stands for 20, and that amount has been reported twice by the time the release is
		// handled.
		assertEquals(List.of(20, 20), got);
	}
}
