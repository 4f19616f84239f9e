/*
 * Tests the popup pickers and the wheel widget inside a real SetT activity. Each picker is shown
 * at the bottom of the activity's window, one of its views is clicked, and whatever the picker
 * passes to its listener is collected in got. Cancel is expected to close a picker without
 * reporting anything. The date picker test checks that turning the wheels reports a new date
 * string, and the wheel test checks that very small drag steps still move the selection.
 */
package cc.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import cc.widgets.wheel.WheelView;
import cc.widgets.wheel.adapters.NumericWheelAdapter;

import com.solmemex.R;
import com.solmemex.t.my.SetT;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	private final Activity t = Robolectric.setupActivity(SetT.class);
	private final List<Object> got = new ArrayList<Object>();

	/** 弹出, 点 id, 弹窗应关闭 */
	private void tap(PopupWindow p, int id) {
		// The popup has to be showing before the click, or the later isShowing check could not
		// prove that the click dismissed it.
		p.showAtLocation(t.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		p.getContentView().findViewById(id).performClick();
		assertFalse(p.isShowing());
	}

	@Test
	public void boyAndGirlReachTheListener() {
		tap(new GenderPicker(t, type -> got.add(type)), R.id.item_popupwindows_boy);
		tap(new GenderPicker(t, type -> got.add(type)), R.id.item_popupwindows_girl);
		// The cancel tap adds nothing to got, so only two entries are expected.
		tap(new GenderPicker(t, type -> got.add(type)), R.id.item_popupwindows_cancel);
		assertEquals(List.of(GenderPicker.TypeEnum.BOY, GenderPicker.TypeEnum.GIRL), got);
	}

	@Test
	public void eachIconReportsItsType() {
		tap(new IconPicker(t, type -> got.add(type)), R.id.index_pin_food_imageView);
		tap(new IconPicker(t, type -> got.add(type)), R.id.index_pin_che_imageView);
		tap(new IconPicker(t, type -> got.add(type)), R.id.index_pin_other_imageView);
		assertEquals(List.of(IconPicker.TypeEnum.PINFAN, IconPicker.TypeEnum.PINCHE, IconPicker.TypeEnum.PINJUHUI), got);
	}

	@Test
	public void aLaterDateWithASmallerDayIsReportedAsPicked() {
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		DateTimePicker p = new DateTimePicker(t, date -> got.add(date), year + "-05-15 10:00");
		((WheelView) p.getContentView().findViewById(R.id.month)).setCurrentItem(5);
		((WheelView) p.getContentView().findViewById(R.id.day)).setCurrentItem(9);
		// In the expected string, month item 5 is June and day item 9 is the 10th, so both wheels
		// count from one at index 0. The time part stays 10:00.
		assertEquals(year + "-06-10 10:00", got.get(got.size() - 1));
	}

	@Test
	public void slowDragFollowsTheFinger() {
		WheelView w = new WheelView(t, null);
		w.setViewAdapter(new NumericWheelAdapter(t, 0, 20));
		w.setCurrentItem(10);
		w.measure(0, 0);
		w.layout(0, 0, 300, w.getMeasuredHeight());
		// One row's height, assuming the measured wheel shows five rows.
		float item = w.getMeasuredHeight() / 5f;
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// 每次半个像素, 下拉两项多一点
		for (float y = 0.5f; y < item * 2.25f; y += 0.5f)
			w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		// A drag of 2.25 rows made of 0.5-pixel steps moves the selection from 10 to 8. The tiny
		// moves must therefore add up rather than be dropped.
		assertEquals(8, w.getCurrentItem());
	}
}
