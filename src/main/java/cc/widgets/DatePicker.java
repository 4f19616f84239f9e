/*
 * Shows a full-screen popup with year, month and day wheels and reports the chosen day to a
 * DatePickerChangedListener as a zero-padded year-month-day string. The constructor inflates the
 * layout. initDateWheelView then parses defaultDate into the shared Calendar, positions the wheels
 * and attaches one change listener to all three. That listener rebuilds the day wheel's range when
 * year or month moves, can pull the selection back into an allowed window, and reports the new
 * string. Lifting a touch above the inner panel reports once more and dismisses the popup.
 */
package cc.widgets;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cc.util.DateUtil;
import cc.widgets.wheel.OnWheelChangedListener;
import cc.widgets.wheel.WheelView;
import cc.widgets.wheel.adapters.NumericWheelAdapter;

import com.solmemex.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 选择日期控件
 */

public class DatePicker extends PopupWindow {

    /**
     * Year wheel index 0 stands for START_YEAR, so every conversion adds or subtracts it. With
     * END_YEAR the wheel holds 301 years, and 2024 sits at index 124.
     */
    private int START_YEAR = 1900;
    private int END_YEAR = 2200;
    /** 回调接口 */
    private DatePickerChangedListener mDateChangedListener;
    /** 年份+月份+号==当前选择的时间 */
    private WheelView yearWheel;
    /**
     * Month index 0 to 11 lines up with Calendar.MONTH, and the day index is the day of month
     * minus one, so no other offsets are needed.
     */
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Replaced rather than changed whenever year or month moves, so its range of 28, 29, 30 or 31
     * follows the other two wheels.
     */
    private NumericWheelAdapter dayAdapter;
    /** 默认选择日期 */
    private String defaultDate;
    /** 以后时间模式，如果滑动到明日以前的日期，则自动跳到明日 */
    private boolean afterMode;
    /** 如果滑动到将来日期，则自动跳到当日 */
    private boolean regMode;
    private View view;
    /**
     * Holds the parsed default date. If parsing fails it keeps the moment this picker was created.
     */
    private Calendar cal = Calendar.getInstance();

    /**
     * Delegates with regMode false, so only the afterMode check can move the wheels on its own.
     */
    public DatePicker(Activity context,
            DatePickerChangedListener dateChangedListener, String defaultDate,
            boolean afterMode) {
        this(context, dateChangedListener, defaultDate, afterMode, false);
    }

    public DatePicker(Activity context,
            DatePickerChangedListener dateChangedListener, String defaultDate,
            boolean afterMode, boolean regMode) {
        super(context);
        mDateChangedListener = dateChangedListener;
        this.defaultDate = defaultDate;
        this.afterMode = afterMode;
        this.regMode = regMode;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflated before initDateWheelView because every wheel is looked up inside this root.
        view = inflater.inflate(R.layout.popup_pick_date, null);
        initDateWheelView(context);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Translucent black with alpha 0xb0 dims whatever lies behind the full-screen popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // A finger lifted above the top edge of pop_layout counts as a tap on the dimmed area. It
        // reports the current date and closes the popup.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        if (mDateChangedListener != null) {
                            mDateChangedListener
                                    .datePickerChanged(getCurrentDate());
                        }
                        dismiss();
                    }
                }
                // Consuming every event, ACTION_DOWN included, keeps the gesture coming to this
                // listener so that ACTION_UP arrives.
                return true;
            }
        });
    }

    /**
     * Builds the string from wheel indexes. Month index 2 becomes 3 and is padded to "03", day
     * index 11 becomes "12", and the year is printed as is.
     */
    private String getCurrentDate() {
        int year = yearWheel.getCurrentItem() + START_YEAR;
        int month = (monthWheel.getCurrentItem() + 1);
        int day = (dayWheel.getCurrentItem() + 1);
        return String.format("%d-%s-%s", year, month < 10 ? "0" + month : ""
                + month, day < 10 ? "0" + day : "" + day);
    }

    /**
     * 初始化年月日滚轮及其监听
     */
    protected void initDateWheelView(final Activity context) {

        // The ids year, month and day must exist in popup_pick_date, or these lookups return null.
        yearWheel = (WheelView) view.findViewById(R.id.year);
        monthWheel = (WheelView) view.findViewById(R.id.month);
        dayWheel = (WheelView) view.findViewById(R.id.day);

        // Month numbers as strings for the 31-day and 30-day months. February is in neither list
        // and falls through to the leap-year check.
        String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
        String months_little[] = { "4", "6", "9", "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // A parse failure is swallowed, which leaves cal at creation time, so the wheels open on
        // today.
        try {
            cal.setTime(DateUtil.DATE_FORMAT.parse(defaultDate));
        } catch (Exception ex) {

        }
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is why it serves directly as the wheel index while
        // month + 1 is used for the list lookups.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // 年
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context,
                START_YEAR, END_YEAR);
        yearAdapter.setTextSize(18);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        // Assumes the default year lies between START_YEAR and END_YEAR; the index is the year
        // minus 1900.
        yearWheel.setCurrentItem(year - START_YEAR);

        // 月
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1,
                12);
        monthWheel.setViewAdapter(monthAdapter);
        monthAdapter.setTextSize(18);
        monthWheel.setCyclic(true);
        monthWheel.setCurrentItem(month);

        // 日
        dayWheel.setCyclic(true);
        // Sets the initial day range. With month index 1 (February), year 2000 gives 29 days
        // because it divides by 400, while 1900 gives 28 because it divides by 100 but not by 400.
        if (list_big.contains(String.valueOf((month + 1)))) {
            dayAdapter = new NumericWheelAdapter(context, 1, 31);
        } else if (list_little.contains(String.valueOf(month + 1))) {
            dayAdapter = new NumericWheelAdapter(context, 1, 30);
        } else { // 闰年
            if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
                dayAdapter = new NumericWheelAdapter(context, 1, 29);
            else
                dayAdapter = new NumericWheelAdapter(context, 1, 28);
        }
        dayAdapter.setTextSize(18);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(day - 1);

        /**
         * 监听数值变化
         */
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

            // One listener serves all three wheels. Only a year or month change rebuilds the day
            // adapter; a day change goes straight to the range checks and the callback.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // 年
                if (wheel == yearWheel) {
                    // Uses the new year with the month wheel's current month; for example, moving
                    // to 2024 while February is selected gives 29 days.
                    int year_num = newValue + START_YEAR;
                    // 判断大小月及是否闰年
                    if (list_big.contains(String.valueOf(monthWheel
                            .getCurrentItem() + 1))) {
                        dayAdapter = new NumericWheelAdapter(context, 1, 31);
                    } else if (list_little.contains(String
                            .valueOf(monthWheel.getCurrentItem() + 1))) {
                        dayAdapter = new NumericWheelAdapter(context, 1, 30);
                    } else {
                        if (((year_num % 4 == 0) && (year_num % 100 != 0))
                                || (year_num % 400 == 0))
                            dayAdapter = new NumericWheelAdapter(context, 1, 29);
                        else
                            dayAdapter = new NumericWheelAdapter(context, 1, 28);
                    }
                    dayAdapter.setTextSize(18);
                    dayWheel.setViewAdapter(dayAdapter);
                }
                // 月
                else if (wheel == monthWheel) {
                    // Uses the new month with the year wheel's current year, applying the same
                    // leap-year rule as the year branch.
                    int month_num = newValue + 1;
                    // 判断大小月及是否闰年
                    if (list_big.contains(String.valueOf(month_num))) {
                        dayAdapter = new NumericWheelAdapter(context, 1, 31);
                    } else if (list_little.contains(String.valueOf(month_num))) {
                        dayAdapter = new NumericWheelAdapter(context, 1, 30);
                    } else {
                        if ((((yearWheel.getCurrentItem() + START_YEAR) % 4 == 0) && ((yearWheel
                                .getCurrentItem() + START_YEAR) % 100 != 0))
                                || ((yearWheel.getCurrentItem() + START_YEAR) % 400 == 0))
                            dayAdapter = new NumericWheelAdapter(context, 1, 29);
                        else
                            dayAdapter = new NumericWheelAdapter(context, 1, 28);
                    }
                    dayAdapter.setTextSize(18);
                    dayWheel.setViewAdapter(dayAdapter);
                }

                // Tomorrow is formatted with DATE_FORMAT and parsed back, so both sides of the
                // comparison pass through the same conversion. Any earlier selection moves all
                // three wheels to tomorrow.
                if (afterMode) {
                    long ts = DateUtil.parseToLong(getCurrentDate());
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    if (ts < DateUtil.parseToLong(DateUtil.DATE_FORMAT.format(cal
                            .getTime()))) {
                        yearWheel.setCurrentItem(
                                cal.get(Calendar.YEAR) - START_YEAR, true);
                        monthWheel.setCurrentItem(cal.get(Calendar.MONTH),
                                true);
                        dayWheel.setCurrentItem(
                                cal.get(Calendar.DAY_OF_MONTH) - 1, true);
                    }
                }

                // Compares against the current instant rather than a parsed day. A later selection
                // puts the wheels back on today.
                if (regMode) {
                    long ts = DateUtil.parseToLong(getCurrentDate());
                    if (ts > System.currentTimeMillis()) {
                        Calendar cal = Calendar.getInstance();
                        yearWheel.setCurrentItem(
                                cal.get(Calendar.YEAR) - START_YEAR, true);
                        monthWheel.setCurrentItem(cal.get(Calendar.MONTH),
                                true);
                        dayWheel.setCurrentItem(
                                cal.get(Calendar.DAY_OF_MONTH) - 1, true);
                    }
                }
                // Fires on every wheel change, after any correction above, with the string as the
                // wheels now read.
                if (mDateChangedListener != null)
                    mDateChangedListener.datePickerChanged(getCurrentDate());
            }
        };

        // Attached only after the initial positions are set, so opening the picker does not by
        // itself report a date.
        yearWheel.addChangingListener(wheelListener);
        monthWheel.addChangingListener(wheelListener);
        dayWheel.addChangingListener(wheelListener);
    }

    /**
     * Receives the string built by getCurrentDate, both while the wheels scroll and when the popup
     * is closed by tapping outside.
     */
    public interface DatePickerChangedListener {
        void datePickerChanged(String date);
    }

}
