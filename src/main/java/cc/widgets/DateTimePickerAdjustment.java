/*
 * Shows a full-screen popup with year, month, day, hour and ten-minute wheels, starts them at the
 * date parsed from defaultDate, and reports the picked value to a listener as zero-padded
 * "year-MM-dd HH:mm" text. The constructor inflates the layout, builds the wheels through
 * initDateWheelView, then styles the window. One listener is shared by all five wheels: it
 * rebuilds the day range when the year or month moves, repositions the wheels by comparing the
 * choice with the current time, and reports each change. A tap above the panel reports the final
 * value and closes the popup.
 */
package cc.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cc.util.DateUtil;
import cc.widgets.wheel.OnWheelChangedListener;
import cc.widgets.wheel.WheelView;
import cc.widgets.wheel.adapters.HourNumericWheelAdapter;
import cc.widgets.wheel.adapters.MineNumericWheelAdapter;
import cc.widgets.wheel.adapters.NumericWheelAdapter;

import com.solmemex.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerAdjustment extends PopupWindow {

	/**
	 * Inflated popup_pick_date_time layout; the wheels and pop_layout are looked up in it, so it
	 * must be set before initDateWheelView runs.
	 */
	private View view;
	/**
	 * May be null; each call site checks it before calling.
	 */
	private DateTimePickerAdjustmentChangedListener dateTimeChangedListener;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private String defaultDate;
	/**
	 * The year wheel covers 1900 to 2200; an item index plus START_YEAR gives the year, so 1950 is
	 * item 50.
	 */
	private int START_YEAR = 1900, END_YEAR = 2200;
	/**
	 * Replaced whenever the year or month changes, so the day wheel shows 28, 29, 30 or 31 items.
	 */
	private NumericWheelAdapter dayAdapter;
	/**
	 * Set in initDateWheelView from the parsed default date, or from the clock if parsing fails,
	 * and compared in getCurrentDate.
	 */
	int dangqianYear;
	int dangqianDay;
	/**
	 * Minute wheel item (0 to 5) for the clock minute at construction; the wheel listener snaps
	 * the minute wheel back to it.
	 */
	int nowMine;
	/**
	 * Holds the clock time at construction; initDateWheelView overwrites it with defaultDate when
	 * that parses, and the wheel listener reads it later. It must stay declared above the next two
	 * fields, whose initializers read it in declaration order.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Calendar months start at 0, so adding 1 gives 1 to 12; this comes from the clock, not from
	 * defaultDate.
	 */
	int dangqianMonth = (cal.get(Calendar.MONTH) + 1);
	/**
	 * Calendar.HOUR is the 12-hour field, so 15:00 gives 3 here.
	 */
	int dangqianHour = cal.get(Calendar.HOUR);
	/**
	 * Clock minute rounded to a multiple of ten; nowMine is this value divided by 10.
	 */
	int dangqianMine;

	public DateTimePickerAdjustment(Activity context, DateTimePickerAdjustmentChangedListener dateChangedListener, String defaultDate) {
		super(context);

		this.dateTimeChangedListener = dateChangedListener;
		this.defaultDate = defaultDate;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_pick_date_time, null);
		// Must run after inflation, since it finds the wheels inside view.
		initDateWheelView(context);
		setContentView(view);

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);

		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Translucent black (alpha 0xb0 of 0xff) fills the area outside the panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000); 
		setBackgroundDrawable(dw);

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top edge of the panel inside the full-screen view; a touch with a smaller y lies
				// outside it.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only a release above the panel reports the choice and closes the popup. Every
				// other touch is consumed by returning true and has no further effect.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						if (DateTimePickerAdjustment.this.dateTimeChangedListener != null) {
							DateTimePickerAdjustment.this.dateTimeChangedListener.dateTimePickerChanged(getCurrentDate());
						}
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Every branch returns the wheels' date and time. The minute wheel counts tens, so item 3
	 * gives 30.
	 */
	private String getCurrentDate() {
		// Wheel items are zero-based: the year adds START_YEAR, the month and day add 1, and the
		// hour is used as is.
		int year = yearWheel.getCurrentItem() + START_YEAR;
		int month = monthWheel.getCurrentItem() + 1;
		int day = dayWheel.getCurrentItem() + 1;
		int hour = hourWheel.getCurrentItem();
		int minute = minuteWheel.getCurrentItem();
		if (dangqianYear <= year) {
			if (dangqianDay <= day && dangqianMonth <= month) {
				if (dangqianYear == year) {
					if (dangqianDay == day) {
						if (dangqianMonth == month) {
							if (dangqianHour == hour) {
								// Each number below 10 gets a leading zero. For example, year item
								// 50, month item 2, day item 4, hour 9 and minute item 3 give
								// "1950-03-05 09:30".
								return String.format("%d-%s-%s %s:%s", year, month < 10 ? ("0" + month) : ("" + month), day < 10 ? ("0" + day)
										: ("" + day), hour < 10 ? ("0" + hour) : (hour + ""),
										minute * 10 < 10 ? ("0" + minute * 10) : (minute * 10 + ""));
							} else {
								return String
										.format("%d-%s-%s %s:%s", year, month < 10 ? ("0" + month) : ("" + month),
												day < 10 ? ("0" + day) : ("" + day), hour < 10 ? ("0" + hour) : (hour + ""),
												minute * 10 < 10 ? ("0" + minute * 10) : (minute * 10 + ""));
							}
						} else {
							return String
									.format("%d-%s-%s %s:%s", year, month < 10 ? ("0" + month) : ("" + month),
											day < 10 ? ("0" + day) : ("" + day), hour < 10 ? ("0" + hour) : (hour + ""),
											minute * 10 < 10 ? ("0" + minute * 10) : (minute * 10+""));
						}
					} else {

						return String.format("%d-%s-%s %s:%s", year, month < 10 ? ("0" + month) : ("" + month),
								day < 10 ? ("0" + day) : ("" + day), hour < 10 ? ("0" + hour) : (hour + ""), minute * 10 < 10 ? ("0" + minute * 10)
										: (minute * 10 + ""));
					}
				} else {

					return String.format("%d-%s-%s %s:%s", year, month < 10 ? ("0" + month) : ("" + month),
							day < 10 ? ("0" + day) : ("" + day), hour < 10 ? ("0" + hour) : (hour + ""), minute * 10 < 10 ? ("0" + minute * 10)
									: (minute * 10+""));
				}

			} else {

				return String.format("%d-%s-%s %s:%s", year, month < 10 ? ("0" + month) : ("" + month),
						day < 10 ? ("0" + day) : ("" + day), hour < 10 ? ("0" + hour) : (hour + ""), minute * 10 < 10 ? ("0"
								+ minute * 10) : (minute * 10+""));
			}
		} else {

			return String.format("%d-%s-%s %s:%s", year, month < 10 ? ("0" + month) : ("" + month),
					day < 10 ? ("0" + day) : ("" + day), hour < 10 ? ("0" + hour) : (hour + ""), minute * 10 < 10 ? ("0"
							+ minute * 10) : (minute * 10+""));
		}
	}

	/**
	 * 生成日期滑轮视图
	 * 
	 * @param activity
	 */
	protected void initDateWheelView(final Activity activity) {

		// These ids must exist in popup_pick_date_time, or the later calls on the wheels fail with
		// a NullPointerException.
		yearWheel = (WheelView) view.findViewById(R.id.year);
		monthWheel = (WheelView) view.findViewById(R.id.month);
		dayWheel = (WheelView) view.findViewById(R.id.day);
		hourWheel = (WheelView) view.findViewById(R.id.hour);
		minuteWheel = (WheelView) view.findViewById(R.id.minute);

		// Rounds the clock minute to a ten-minute wheel item: 5–14 gives 10, 15–24 gives 20, and
		// so on, up to 45–59 giving 50 (item 5). Minutes 0–4 keep the default 0. For example, 37
		// becomes 40, item 4. This runs before cal is reset to defaultDate below, so it always
		// uses the current time.
		if (cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.MINUTE) < 5) {
			dangqianMine = 0;
			nowMine = dangqianMine / 10;
		} else if (cal.get(Calendar.MINUTE) > 4 && cal.get(Calendar.MINUTE) < 11) {
			dangqianMine = 10;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 10 && cal.get(Calendar.MINUTE) < 15) {
			dangqianMine = 10;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 14 && cal.get(Calendar.MINUTE) < 21) {
			dangqianMine = 20;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 20 && cal.get(Calendar.MINUTE) < 25) {
			dangqianMine = 20;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 24 && cal.get(Calendar.MINUTE) < 31) {
			dangqianMine = 30;
			nowMine = dangqianMine / 10;
		} else if (cal.get(Calendar.MINUTE) > 30 && cal.get(Calendar.MINUTE) < 35) {
			dangqianMine = 30;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 34 && cal.get(Calendar.MINUTE) < 41) {
			dangqianMine = 40;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 40 && cal.get(Calendar.MINUTE) < 45) {
			dangqianMine = 40;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 44 && cal.get(Calendar.MINUTE) < 51) {
			dangqianMine = 50;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 50 && cal.get(Calendar.MINUTE) < 55) {
			dangqianMine = 50;
			nowMine = dangqianMine / 10;

		} else if (cal.get(Calendar.MINUTE) > 54 && cal.get(Calendar.MINUTE) < 61) {
			dangqianMine = 50;
			nowMine = dangqianMine / 10;
		}

		// Lists the months with 31 and 30 days as strings, matched against String.valueOf of a
		// 1-based month; February, the only month in neither list, gets 28 or 29.
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		// If defaultDate does not parse, the exception is ignored and cal keeps the clock time, so
		// the wheels open at the current date.
		try {
			cal.setTime(DateUtil.REFRESH_FORMAT.parse(defaultDate));
		} catch (Exception e) {

		}
		dangqianYear = cal.get(Calendar.YEAR);
		// Zero-based as Calendar returns it, so it serves directly as the month wheel's item.
		final int month = cal.get(Calendar.MONTH);
		dangqianDay = cal.get(Calendar.DAY_OF_MONTH);
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(activity, START_YEAR, END_YEAR);
		yearAdapter.setTextSize(18);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCyclic(true);
		// The year wheel's item is the year minus START_YEAR.
		yearWheel.setCurrentItem(dangqianYear - START_YEAR);

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(activity, 1, 12);
		monthWheel.setViewAdapter(monthAdapter);
		monthAdapter.setTextSize(18);
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(month);

		dayWheel.setCyclic(true);
		if (list_big.contains(String.valueOf(month + 1))) {
			dayAdapter = new NumericWheelAdapter(activity, 1, 31);
		} else if (list_little.contains(String.valueOf(month + 1))) {
			dayAdapter = new NumericWheelAdapter(activity, 1, 30);
		} else {
			// Gregorian leap rule: 2000 and 1996 give 29 days, while 1900 gives 28.
			if (((dangqianYear % 4 == 0) && (dangqianYear % 100 != 0)) || (dangqianYear % 400 == 0)) {
				dayAdapter = new NumericWheelAdapter(activity, 1, 29);
			} else {
				dayAdapter = new NumericWheelAdapter(activity, 1, 28);
			}
		}
		dayAdapter.setTextSize(18);
		dayWheel.setViewAdapter(dayAdapter);
		// The day wheel's item is the day minus 1.
		dayWheel.setCurrentItem(dangqianDay - 1);

		// Attached to all five wheels. Year and month changes rebuild the day adapter for the
		// selected month and year; after that, every change is checked against the clock and
		// reported.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (wheel == yearWheel) {
					int year_num = newValue + START_YEAR;
					if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
						dayAdapter = new NumericWheelAdapter(activity, 1, 31);
					} else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
						dayAdapter = new NumericWheelAdapter(activity, 1, 30);
					} else {
						if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0)) {
							dayAdapter = new NumericWheelAdapter(activity, 1, 29);
						} else {
							dayAdapter = new NumericWheelAdapter(activity, 1, 28);
						}
					}
					dayAdapter.setTextSize(18);
					dayWheel.setViewAdapter(dayAdapter);
				} else if (wheel == monthWheel) {
					int month_num = newValue + 1;
					if (list_big.contains(String.valueOf(month_num))) {
						dayAdapter = new NumericWheelAdapter(activity, 1, 31);
					} else if (list_little.contains(String.valueOf(month_num))) {
						dayAdapter = new NumericWheelAdapter(activity, 1, 30);
					} else {
						if (((yearWheel.getCurrentItem() + START_YEAR) % 4 == 0 && (yearWheel.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (yearWheel.getCurrentItem() + START_YEAR) % 400 == 0) {
							dayAdapter = new NumericWheelAdapter(activity, 1, 29);
						} else {
							dayAdapter = new NumericWheelAdapter(activity, 1, 28);
						}
					}
					dayAdapter.setTextSize(18);
					dayWheel.setViewAdapter(dayAdapter);
				}
				// Parses the text that getCurrentDate builds into a timestamp and compares it with
				// the current time.
				long ts = DateUtil.tsParseToLong(getCurrentDate());
				if (ts < System.currentTimeMillis()) {
					// A choice earlier than now snaps every wheel to the current date, hour and
					// rounded minute. This local cal reads the clock and hides the field of the
					// same name.
					Calendar cal = Calendar.getInstance();
					yearWheel.setCurrentItem(cal.get(Calendar.YEAR) - START_YEAR, true);
					monthWheel.setCurrentItem(cal.get(Calendar.MONTH), true);
					dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1, true);
					hourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
					minuteWheel.setCurrentItem(nowMine, true);
				} else if (ts > System.currentTimeMillis()) {
					// A choice later than now puts year, month and day back to the field cal,
					// which holds defaultDate or the construction time, without animation, and
					// sets the minute to nowMine; the hour stays as chosen. An exact match changes
					// nothing.
					yearWheel.setCurrentItem(cal.get(Calendar.YEAR) - START_YEAR, false);
					monthWheel.setCurrentItem(cal.get(Calendar.MONTH), false);
					dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1, false);
					minuteWheel.setCurrentItem(nowMine, true);
				}

				// Runs after the adjustment above and reads the wheels again through
				// getCurrentDate.
				if (DateTimePickerAdjustment.this.dateTimeChangedListener != null) {
					DateTimePickerAdjustment.this.dateTimeChangedListener.dateTimePickerChanged(getCurrentDate());
				}
			}
		};

		// Twenty-four items, 0 to 23, shown with two digits, so the item index equals HOUR_OF_DAY.
		HourNumericWheelAdapter hourAdapter = new HourNumericWheelAdapter(activity, 0, 23, "%02d");
		hourWheel.setViewAdapter(hourAdapter);
		hourAdapter.setTextSize(18);
		// At this point cal holds defaultDate, unlike the minute wheel, which uses the rounded
		// clock minute.
		hourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));

		// Six items, 0 to 5, each standing for ten minutes (00 to 50).
		MineNumericWheelAdapter minuteAdapter = new MineNumericWheelAdapter(activity, 0, 5, "%02d");
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCurrentItem(nowMine);
		minuteAdapter.setTextSize(18);

		// Registered only after every wheel has its starting item, so the setup above does not
		// trigger the listener.
		yearWheel.addChangingListener(wheelListener);
		monthWheel.addChangingListener(wheelListener);
		dayWheel.addChangingListener(wheelListener);
		hourWheel.addChangingListener(wheelListener);
		minuteWheel.addChangingListener(wheelListener);

	}

	/**
	 * 
	 * 日期变动事件接口
	 * 
	 */
	public interface DateTimePickerAdjustmentChangedListener {

		/**
		 * Receives getCurrentDate's text after each wheel change, and once more when a tap outside
		 * closes the popup.
		 */
		void dateTimePickerChanged(String dateTime);

	}
}
