/*
 * Drives HeadExtentedScrollView with synthetic touch events. It checks that the head image grows
 * when the content is pulled down from the top and shrinks back after release, and that the head
 * keeps its size when the pull starts partway down. layout() gives every test the same geometry: a
 * 100-pixel head over 1000 pixels of content in a 300 by 400 view, so the view can scroll at most
 * 700 pixels.
 */
package cc.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class HeadExtentedScrollViewTest {

	private final HeadExtentedScrollView sv = new HeadExtentedScrollView(RuntimeEnvironment.getApplication());
	private final ImageView head = new ImageView(sv.getContext());

	/** 头图 100 高, 内容 1100 高, 视图 400 高 */
	private void layout() {
		RelativeLayout content = new RelativeLayout(sv.getContext());
		content.addView(head, new RelativeLayout.LayoutParams(-1, 100));
		content.addView(new View(sv.getContext()), new RelativeLayout.LayoutParams(-1, 1000));
		sv.addView(content);
		sv.setHeadImageView(head);
		sv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		sv.layout(0, 0, 300, 400);
	}

	@Test
	public void headStretchesOnAPullAtTheTopAndSpringsBack() {
		layout();
		touch(sv, MotionEvent.ACTION_DOWN, 10);
		touch(sv, MotionEvent.ACTION_MOVE, 110);
		assertEquals(140, head.getLayoutParams().height); // 100 + 100 / 2.5
		touch(sv, MotionEvent.ACTION_UP, 110);

		// Advancing the main looper by 500 ms lets the timed spring-back run out. computeScroll
		// then applies its last step before the height is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		sv.computeScroll();
		assertEquals(100, head.getLayoutParams().height);
	}

	@Test
	public void aPullDownWhileScrolledPartwayScrollsWithoutStretching() {
		layout();
		// At a scroll of 300 pixels the view is no longer at the top. The same 100-pixel pull
		// should therefore scroll the content and leave the head alone.
		sv.scrollTo(0, 300);
		touch(sv, MotionEvent.ACTION_DOWN, 10);
		touch(sv, MotionEvent.ACTION_MOVE, 110);
		assertEquals(100, head.getLayoutParams().height);
	}

	/**
	 * Sends one event at x = 50, using the current uptime as both the down time and the event
	 * time. Only the y coordinate changes between calls.
	 */
	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}
}
