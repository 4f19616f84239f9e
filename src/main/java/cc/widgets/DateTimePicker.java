/*
 * Shows a full-screen popup with year, month, day, hour and minute wheels and reports the choice
 * to a DateTimePickerChangedListener as a date-and-time string. The constructor inflates the
 * layout and calls initDateWheelView. That method parses defaultDate into the shared Calendar,
 * positions all five wheels from it and attaches one change listener to each. The listener keeps
 * the day range in step with year and month, moves every wheel to the current time when the choice
 * falls before now, and reports the result. Lifting a touch above the inner panel reports once
 * more and dismisses the popup.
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
public class DateTimePicker extends PopupWindow {

    /**
     * Year wheel index 0 is START_YEAR. 1900 through 2200 gives 301 cyclic positions, so 2024 is
     * index 124.
     */
    private int START_YEAR = 1900;
    private int END_YEAR = 2200;
    private DateTimePickerChangedListener dateTimeChangedListener;// 回调接口
    /** 年份+月份+号===当前选择的时间 */
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Hour index equals the hour 0 to 23, and minute index the minute 0 to 59, so getCurrentDate
     * reads them without an offset.
     */
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /**
     * Rebuilt whenever year or month changes, covering 1 up to 28, 29, 30 or 31 days.
     */
    private NumericWheelAdapter dayAdapter;
    private String defaultDate;// 默认选择日期
    /**
     * Holds the parsed default. If parsing fails it keeps the moment this picker was created, and
     * that moment also seeds the hour and minute wheels.
     */
    private Calendar cal = Calendar.getInstance();
    private View view;
    /**
     * defaultYear and defaultDay are filled from the parsed default in initDateWheelView.
     */
    int defaultYear;
    int defaultDay;

    /**
     * Always applies the not-before-now rule, with no mode switch as in DatePicker.
     */
    public DateTimePicker(Activity context,
            DateTimePickerChangedListener dateChangedListener,
            String defaultDate) {
        super(context);
        dateTimeChangedListener = dateChangedListener;
        this.defaultDate = defaultDate;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflated before initDateWheelView because every wheel, hour and minute included, is
        // looked up inside this root.
        view = inflater.inflate(R.layout.popup_pick_date_time, null);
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
        // reports the current date and time and closes the popup.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        if (dateTimeChangedListener != null) {
                            dateTimeChangedListener
                                    .dateTimePickerChanged(getCurrentDate());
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
     * Returns the wheels' date and time as "yyyy-MM-dd HH:mm".
     */
    private String getCurrentDate() {
        // Month index 0 becomes 1 and is padded to "01". Hour and minute are padded the same way,
        // so hour 9 and minute 5 read "09:05".
        int year = yearWheel.getCurrentItem() + START_YEAR;
        int month = (monthWheel.getCurrentItem() + 1);
        int day = (dayWheel.getCurrentItem() + 1);
        int hour = hourWheel.getCurrentItem();
        int minute = minuteWheel.getCurrentItem();
        return String.format("%d-%s-%s %s:%s", year, month < 10 ? "0"
                + month : "" + month, day < 10 ? "0" + day : "" + day,
                hour < 10 ? "0" + hour : String.valueOf(hour),
                minute < 10 ? "0" + minute : String.valueOf(minute));
    }

    /**
     * 初始化年月日时分滚轮及其监听
     */
    protected void initDateWheelView(final Activity context) {

        yearWheel = (WheelView) view.findViewById(R.id.year);
        monthWheel = (WheelView) view.findViewById(R.id.month);
        dayWheel = (WheelView) view.findViewById(R.id.day);
        hourWheel = (WheelView) view.findViewById(R.id.hour);
        minuteWheel = (WheelView) view.findViewById(R.id.minute);

        // Month numbers as strings for the 31-day and 30-day months. February is in neither list
        // and falls through to the leap-year check.
        String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
        String months_little[] = { "4", "6", "9", "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 实例化时间为默认时间
        try {
            // Parsed with REFRESH_FORMAT rather than the date-only format. Any exception is
            // swallowed and cal keeps its creation time.
            cal.setTime(DateUtil.REFRESH_FORMAT.parse(defaultDate));
        } catch (Exception ex) {

        }
        // Kept in fields rather than locals; the year and day wheels are positioned from them just
        // below.
        defaultYear = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        defaultDay = cal.get(Calendar.DAY_OF_MONTH);

        // 年
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context,
                START_YEAR, END_YEAR);
        yearAdapter.setTextSize(18);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        // Assumes the default year lies between START_YEAR and END_YEAR; the index is the year
        // minus 1900.
        yearWheel.setCurrentItem(defaultYear - START_YEAR);

        // 月
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1,
                12);
        monthWheel.setViewAdapter(monthAdapter);
        monthAdapter.setTextSize(18);
        monthWheel.setCyclic(true);
        monthWheel.setCurrentItem(month);

        // 日
        dayWheel.setCyclic(true);
        if (list_big.contains(String.valueOf((month + 1)))) {
            dayAdapter = new NumericWheelAdapter(context, 1, 31);
        } else if (list_little.contains(String.valueOf(month + 1))) {
            dayAdapter = new NumericWheelAdapter(context, 1, 30);
        } else { // 闰年平年
            // With month index 1 (February), 2000 gives 29 days because it divides by 400, while
            // 1900 gives 28 because it divides by 100 but not by 400.
            if (((defaultYear % 4 == 0) && (defaultYear % 100 != 0))
                    || (defaultYear % 400 == 0))
                dayAdapter = new NumericWheelAdapter(context, 1, 29);
            else
                dayAdapter = new NumericWheelAdapter(context, 1, 28);
        }
        dayAdapter.setTextSize(18);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(defaultDay - 1);

        /**
         * 监听数值变化
         */
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

            // One listener serves all five wheels. Only year and month rebuild the day adapter,
            // but every change, hour and minute included, runs the not-before-now check and the
            // callback.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // 年
                if (wheel == yearWheel) {
                    // Pairs the new year with the month wheel's current month; for example, moving
                    // to 2024 while February is selected gives 29 days.
                    int year_num = newValue + START_YEAR;

                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if (list_big.contains(String.valueOf(monthWheel
                            .getCurrentItem() + 1))) {
                        dayAdapter = new NumericWheelAdapter(context, 1, 31);
                    } else if (list_little.contains(String.valueOf(monthWheel
                            .getCurrentItem() + 1))) {
                        dayAdapter = new NumericWheelAdapter(context, 1, 30);
                    } else { // 闰年 平年
                        if (((year_num % 4 == 0) && (year_num % 100 != 0))
                                || (year_num % 400 == 0))
                            dayAdapter = new NumericWheelAdapter(context, 1, 29);
                        else
                            dayAdapter = new NumericWheelAdapter(context, 1, 28);
                    }
                    dayAdapter.setTextSize(18);
                    dayWheel.setViewAdapter(dayAdapter);
                }
                // 月 1~12
                else if (wheel == monthWheel) {
                    // Pairs the new month with the year wheel's current year, using the same
                    // leap-year rule as the year branch.
                    int month_num = newValue + 1;
                    // 判断大小月及是否闰年,用来确定"日"的数据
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

                // 取得选择的时间
                long ts = DateUtil.tsParseToLong(getCurrentDate());

                // 限定可选时间不早于当前时间
                if (ts < System.currentTimeMillis()) {
                    // Resets to the current instant: the date wheels through the two-argument call
                    // with true, and hour and minute through the one-argument call. Choosing
                    // yesterday, or a minute already past today, lands back on now.
                    Calendar cal = Calendar.getInstance();
                    yearWheel.setCurrentItem(
                            cal.get(Calendar.YEAR) - START_YEAR, true);
                    monthWheel.setCurrentItem(cal.get(Calendar.MONTH), true);
                    dayWheel.setCurrentItem(
                            cal.get(Calendar.DAY_OF_MONTH) - 1, true);
                    hourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
                    minuteWheel.setCurrentItem(cal.get(Calendar.MINUTE));
                }

                // 调用改变时间监听函数
                if (dateTimeChangedListener != null)
                    dateTimeChangedListener
                            .dateTimePickerChanged(getCurrentDate());
            }
        };

        // 小时
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0,
                23, "%02d");
        // Hour and minute adapters format with "%02d" so that single digits show as 00 to 09.
        // Unlike the date wheels, these two are not made cyclic here.
        hourWheel.setViewAdapter(hourAdapter);
        hourAdapter.setTextSize(18);
        // Hour and minute come from the parsed default, or from the creation time when parsing
        // failed.
        hourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
        // 分钟
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0,
                59, "%02d");
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(cal.get(Calendar.MINUTE));
        minuteAdapter.setTextSize(18);

        // Attached last, after every wheel is positioned, so the initial setup reports nothing and
        // is not pulled to now.
        yearWheel.addChangingListener(wheelListener);
        monthWheel.addChangingListener(wheelListener);
        dayWheel.addChangingListener(wheelListener);
        hourWheel.addChangingListener(wheelListener);
        minuteWheel.addChangingListener(wheelListener);
    }

    /**
     * Receives the string built by getCurrentDate, both while the wheels scroll and when the popup
     * is closed by tapping outside.
     */
    public interface DateTimePickerChangedListener {
        void dateTimePickerChanged(String date);
    }

}
