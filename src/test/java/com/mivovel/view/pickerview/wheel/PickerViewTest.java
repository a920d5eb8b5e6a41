/*
 * Robolectric tests of the options picker and the time picker. Each test moves wheels with
 * synthetic touch drags, presses the confirm button and collects what the listener hands back. The
 * two tests share only the context that setUp creates after initialising BaseData.
 */
package com.mivovel.view.pickerview.wheel;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BaseData.get().init(context);
    }

    /** Drags a wheel up by the given number of rows (16sp text, rows twice as high) and lets it settle. */
    private static void scrollWheel(View wheel, int rows) {
        // At a scaledDensity of 1.0 a row is 32 px, so a one-row drag moves the finger from y=200
        // to y=168.
        float rowHeight = 32 * wheel.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        float y = 200;
        // Every event shares downTime t. Move i is stamped t+i*50 ms and sits i rows higher, so
        // the finger climbs one row every 50 ms.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= rows; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 20, y - rowHeight * i, 0));
        }
        // Held still before letting go, so the drag is no fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 20, y - rowHeight * rows, 0));
        // Lifting at the held position and time adds no last movement to the gesture.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 20, y - rowHeight * rows, 0));
        // Runs the main looper's tasks with its clock moved one second ahead, so whatever the
        // wheel posts to settle on a row finishes before the next drag or click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Children are appended in argument order, so a child's index in getOptions() is the row it
     * takes in the next column.
     */
    private static BeanOptions option(String name, BeanOptions... children) {
        BeanOptions option = new BeanOptions(name);
        for (BeanOptions child : children) {
            option.getOptions().add(child);
        }
        return option;
    }

    @Test
    public void optionsPickerHandsBackTheLinkedSelection() {
        ArrayList<BeanOptions> provinces = new ArrayList<>();
        // The first province has two cities, with two counties and one county. The second province
        // has one city with two counties and one city with none, which the second half of the test
        // depends on.
        provinces.add(option("广东", option("广州", option("天河"), option("越秀")), option("深圳", option("南山"))));
        provinces.add(option("浙江", option("杭州", option("西湖"), option("上城")), option("宁波")));
        OptionsPickerView picker = new OptionsPickerView(context);
        picker.setPicker(provinces);
        final List<String> selected = new ArrayList<>();
        picker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelected(ArrayList<BeanOptions> list) {
                selected.add(list.toString());
            }
        });

        // Column 1 to the second province refills columns 2 and 3 from it.
        scrollWheel(picker.findViewById(R.id.options1), 1);
        // After the first column moves, the third column holds the counties of the second
        // province's first city, and one row down selects the second of them.
        scrollWheel(picker.findViewById(R.id.options3), 1);
        picker.findViewById(R.id.btnSure).performClick();
        assertEquals("[浙江, 杭州, 上城]", selected.get(0));

        // A city without counties leaves column 3 out.
        scrollWheel(picker.findViewById(R.id.options2), 1);
        // The listener appends on every confirm, so this second result is read at index 1.
        picker.findViewById(R.id.btnSure).performClick();
        assertEquals("[浙江, 宁波]", selected.get(1));
    }

    @Test
    public void timePickerHandsBackTheSelectedDate() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        TimePickerView picker = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
        // The range 2000 to 2030 contains the starting year 2016, so the year wheel can show it.
        picker.setRange(2000, 2030);
        picker.setTime(format.parse("2016-01-31 08:30"));
        final List<Date> selected = new ArrayList<>();
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(Date date) {
                selected.add(date);
            }
        });

        // January 31st to February: 2016 has 29 days in February.
        scrollWheel(picker.findViewById(R.id.month), 1);
        picker.findViewById(R.id.btnSure).performClick();
        // The expected date keeps the 08:30 from setTime, and the 31st becomes the last day of
        // February.
        assertEquals(format.parse("2016-02-29 08:30"), selected.get(0));
    }
}
