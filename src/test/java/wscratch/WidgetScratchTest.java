package wscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.widgets.CustomDialogNoLogin;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;
import cc.widgets.swipe.SwipeLayout;
import cc.widgets.wheel.WheelView;
import cc.widgets.wheel.adapters.NumericWheelAdapter;
import cc.widgets.xlistview.XListView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetScratchTest {

	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void ptr() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshListView ptr = new PullToRefreshListView(a, null);
		a.setContentView(ptr);
		final int[] refresh = {0}, last = {0};
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> v) { refresh[0]++; }
		});
		ptr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() { last[0]++; }
		});
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 3; i++) items.add("item" + i);
		ptr.getRefreshableView().setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("ptr size " + ptr.getWidth() + "x" + ptr.getHeight() + " children " + ptr.getRefreshableView().getChildCount());
		drag(ptr, 100, 50, 100, 500);
		assertEquals(1, refresh[0]);
		ptr.onRefreshComplete();
		drag(ptr, 100, 300, 100, 50);
		System.out.println("last " + last[0]);
		assertTrue(last[0] >= 1);
	}

	@Test
	public void xlist() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final XListView xl = new XListView(a, null);
		a.setContentView(xl);
		final int[] refresh = {0};
		final int[] click = {-1};
		xl.setPullRefreshEnable(true);
		xl.setPullLoadEnable(false);
		xl.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { refresh[0]++; }
			public void onLoadMore() { fail(); }
		});
		xl.setAdapter(new android.widget.BaseAdapter() {
			public int getCount() { return 3; }
			public Object getItem(int p) { return p; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View cv, ViewGroup parent) {
				SwipeLayout sl = new SwipeLayout(parent.getContext(), null);
				TextView menu = new TextView(parent.getContext());
				menu.setText("删除");
				menu.setId(com.solmemex.R.id.ll_menu);
				menu.setOnClickListener(v -> click[0] = 100);
				sl.addView(menu, new FrameLayout.LayoutParams(150, 120, android.view.Gravity.RIGHT));
				TextView surf = new TextView(parent.getContext());
				surf.setText("row" + p);
				sl.addView(surf, new FrameLayout.LayoutParams(-1, 120));
				sl.setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, 120));
				// 模拟 onFinishInflate
				sl.getChildAt(0).setVisibility(View.INVISIBLE);
				return sl;
			}
		});
		xl.setOnItemClickListener((p, v, pos, id) -> click[0] = pos);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("xl " + xl.getWidth() + "x" + xl.getHeight() + " children " + xl.getChildCount());
		xl.stopRefresh();
		drag(xl, 100, 10, 100, 500);
		assertEquals(1, refresh[0]);
		xl.stopRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		// tap on row 1 (position 2 incl header)
		View row = xl.getChildAt(2);
		System.out.println("row top " + row.getTop() + " h " + row.getHeight());
		tap(xl, 100, row.getTop() + 60);
		assertEquals(2, click[0]);
		// swipe row open, tap menu
		drag(xl, xl.getWidth() - 20, row.getTop() + 60, xl.getWidth() - 300, row.getTop() + 60);
		System.out.println("surface tx " + ((ViewGroup) row).getChildAt(1).getTranslationX());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("surface tx after " + ((ViewGroup) row).getChildAt(1).getTranslationX());
		tap(xl, xl.getWidth() - 30, row.getTop() + 60);
		assertEquals(100, click[0]);
		((SwipeLayout) row).close();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, ((ViewGroup) row).getChildAt(1).getTranslationX(), 0.1);
	}

	@Test
	public void dialogAndWheel() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setTheme(android.R.style.Theme_Holo_Light);
		final int[] which = {0};
		CustomDialogNoLogin.Builder b = new CustomDialogNoLogin.Builder(a);
		b.setMessage("msg");
		b.setPositiveButton("登录", (d, w) -> { which[0] = w; d.dismiss(); });
		b.setNegativeButton("暂不", (d, w) -> d.dismiss());
		android.app.Dialog d = b.create();
		d.show();
		d.findViewById(com.solmemex.R.id.positiveButton1).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
		assertFalse(d.isShowing());

		WheelView w = new WheelView(a, null);
		a.setContentView(w, new ViewGroup.LayoutParams(300, -2));
		NumericWheelAdapter ad = new NumericWheelAdapter(a, 1, 31);
		ad.setTextSize(18);
		w.setViewAdapter(ad);
		w.setCyclic(true);
		w.setCurrentItem(30);
		final List<String> ch = new ArrayList<>();
		w.addChangingListener((wv, o, n) -> ch.add(o + ">" + n));
		w.setViewAdapter(new NumericWheelAdapter(a, 1, 28));
		assertEquals(27, w.getCurrentItem());
		w.setCurrentItem(29, true);
		assertEquals(1, w.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("wheel " + w.getWidth() + "x" + w.getHeight());
		drag(w, 100, w.getHeight() / 2, 100, w.getHeight() / 2 + 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("wheel changes " + ch + " now " + w.getCurrentItem());
	}
}
