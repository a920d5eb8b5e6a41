/*
 * Shows a date and time on five numeric wheels found in the given view, hides the wheels the
 * picker type does not use and keeps the day wheel as long as the selected month. Each wheel index
 * becomes a value by an offset: startYear is added to the year index, one to the month and day
 * indices, and hours and minutes are used as they are. setPicker, the year-range setters and the
 * year and month wheel listeners all end in updateDays, which reads the year and month wheels, so
 * those must be set first. getTime formats the wheels as text, and notifyTime parses that text
 * back into a Date for the listener.
 */
package com.mivovel.view.pickerview.wheel;

import android.view.View;

import com.mivovel.R;
import com.mivovel.view.pickerview.adapter.WheelAdapter;
import com.mivovel.view.pickerview.lib.WheelView;
import com.mivovel.view.pickerview.listener.OnItemSelectedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Drives the year, month, day, hour and minute wheels of a TimePickerView. The type decides which
 * of them are shown; hidden wheels keep the value last set. The day wheel follows the month and
 * year (28 to 31 days).
 */
public class WheelTime {

    /**
     * The form getTime() returns, e.g. "2016-03-08 09:05".
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Inclusive bounds, so the year wheel starts with 201 entries.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
    /**
     * The year shown at wheel index 0, so getYear and every year index depend on it.
     */
    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;
    private TimePickerView.OnTimeSelectListener mOnTimeSelectListener;

    public WheelTime(View view, TimePickerView.Type type) {
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_mins = (WheelView) view.findViewById(R.id.min);
        // A hidden wheel still counts: with MONTH_DAY_HOUR_MIN the year is hidden, yet it still
        // decides whether February has 28 or 29 days.
        boolean year = type == TimePickerView.Type.ALL || type == TimePickerView.Type.YEAR_MONTH_DAY || type == TimePickerView.Type.YEAR_MONTH;
        boolean month = type != TimePickerView.Type.HOURS_MINS;
        boolean day = type != TimePickerView.Type.HOURS_MINS && type != TimePickerView.Type.YEAR_MONTH;
        boolean time = type == TimePickerView.Type.ALL || type == TimePickerView.Type.HOURS_MINS || type == TimePickerView.Type.MONTH_DAY_HOUR_MIN;
        wv_year.setVisibility(year ? View.VISIBLE : View.GONE);
        wv_month.setVisibility(month ? View.VISIBLE : View.GONE);
        wv_day.setVisibility(day ? View.VISIBLE : View.GONE);
        wv_hours.setVisibility(time ? View.VISIBLE : View.GONE);
        wv_mins.setVisibility(time ? View.VISIBLE : View.GONE);

        // Month index 0 is January, matching the zero-based month that setPicker and Calendar use.
        wv_month.setAdapter(new NumericAdapter(1, 12));
        wv_hours.setAdapter(new NumericAdapter(0, 23));
        wv_mins.setAdapter(new NumericAdapter(0, 59));
        wv_year.setAdapter(new NumericAdapter(startYear, endYear));
        // Starts with 31 days; updateDays cuts it to the month's length once year and month are
        // known.
        wv_day.setAdapter(new NumericAdapter(1, 31));

        // A year or month change can change the month's length, so the days are fitted before
        // notifying; e.g. day 31 with a move to February 2016 becomes 29.
        OnItemSelectedListener dateChanged = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays(wv_day.getCurrentItem() + 1);
                notifyTime();
            }
        };
        OnItemSelectedListener timeChanged = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                notifyTime();
            }
        };
        wv_year.setOnItemSelectedListener(dateChanged);
        wv_month.setOnItemSelectedListener(dateChanged);
        // The day does not change any wheel's length, so it only notifies.
        wv_day.setOnItemSelectedListener(timeChanged);
        wv_hours.setOnItemSelectedListener(timeChanged);
        wv_mins.setOnItemSelectedListener(timeChanged);
    }

    /**
     * month is zero-based, as Calendar.MONTH. A year outside the range shows the nearest bound.
     */
    public void setPicker(int year, int month, int day, int hours, int minute) {
        // Clamped into the range, then made an index: with startYear 1900, 1850 selects index 0
        // (1900) and 2016 selects 116.
        wv_year.setCurrentItem(Math.max(startYear, Math.min(endYear, year)) - startYear);
        // Used as the index unchanged, so it must already be zero-based.
        wv_month.setCurrentItem(month);
        // Runs after year and month are set, since it reads them; day is one-based.
        updateDays(day);
        // Hours and minutes equal their indices because those adapters start at 0.
        wv_hours.setCurrentItem(hours);
        wv_mins.setCurrentItem(minute);
    }

    /**
     * The selected year is kept, or moved into the new range.
     */
    public void setStartYear(int startYear) {
        // Read before startYear changes, because the same index then means another year: index 116
        // is 2016 from 1900 but would be 2116 from 2000.
        int year = getYear();
        this.startYear = startYear;
        resetYears(year);
    }

    public void setEndYear(int endYear) {
        int year = getYear();
        this.endYear = endYear;
        resetYears(year);
    }

    public void setCyclic(boolean cyclic) {
        wv_year.setCyclic(cyclic);
        wv_month.setCyclic(cyclic);
        wv_day.setCyclic(cyclic);
        wv_hours.setCyclic(cyclic);
        wv_mins.setCyclic(cyclic);
    }

    /**
     * Called on every wheel change with the time now selected; TimePickerView reports its own
     * listener only on confirm.
     */
    public void setOnTimeSelectListener(TimePickerView.OnTimeSelectListener listener) {
        mOnTimeSelectListener = listener;
    }

    /**
     * The selected time in dateFormat's form.
     */
    public String getTime() {
        // Builds the same pattern as dateFormat, so notifyTime can parse it back.
        return String.format("%d-%02d-%02d %02d:%02d", getYear(), wv_month.getCurrentItem() + 1,
                wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
    }

    private int getYear() {
        return startYear + wv_year.getCurrentItem();
    }

    private void resetYears(int year) {
        wv_year.setAdapter(new NumericAdapter(startYear, endYear));
        wv_year.setCurrentItem(Math.max(startYear, Math.min(endYear, year)) - startYear);
        // A new year can change February's length, so the day wheel is fitted again.
        updateDays(wv_day.getCurrentItem() + 1);
    }

    /**
     * Gives the day wheel as many days as the selected month has, keeping day if it fits.
     */
    private void updateDays(int day) {
        // clear() drops the current time's fields, and day 1 keeps a lenient Calendar from rolling
        // into the next month, as February 30 would.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), wv_month.getCurrentItem(), 1);
        // E.g. year 2016, month index 1 gives 29, and 2015 gives 28.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The adapter is rebuilt only when the length changes.
        if (wv_day.getAdapter().getItemsCount() != days) {
            wv_day.setAdapter(new NumericAdapter(1, days));
        }
        // Clamped into 1..days and made zero-based: day 31 in a 30-day month selects index 29.
        wv_day.setCurrentItem(Math.max(1, Math.min(days, day)) - 1);
    }

    private void notifyTime() {
        // Without a listener the time is not formatted and parsed at all.
        if (mOnTimeSelectListener == null) {
            return;
        }
        try {
            mOnTimeSelectListener.onTimeSelected(dateFormat.parse(getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole numbers from min to max.
     */
    private static class NumericAdapter implements WheelAdapter<Integer> {

        private final int min, max;

        NumericAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int getItemsCount() {
            // The count cannot go below zero when max is under min, e.g. a start year set after
            // the end year.
            return Math.max(0, max - min + 1);
        }

        @Override
        public Integer getItem(int index) {
            return min + index;
        }

        @Override
        public int indexOf(Integer item) {
            // Values outside min..max give -1: NumericAdapter(1, 12).indexOf(13) returns -1.
            int index = item - min;
            return index >= 0 && index <= max - min ? index : -1;
        }
    }
}
