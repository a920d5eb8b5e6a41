/*
 * Date and time picker built on WheelTime wheels, with a title and a confirm button. The column
 * layout comes from a Type, read from the XML attribute or passed to a constructor, and the wheels
 * start at the current time. On confirm, the wheel text from WheelTime is parsed with WheelTime's
 * shared date format and handed to the time listener as a Date. Scroll reports go to WheelTime's
 * own listener instead.
 */
package com.mivovel.view.pickerview.wheel;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.view.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends FrameLayout implements View.OnClickListener{
	
	/**
	 * Column layouts, each tied to the integer that the XML type attribute carries.
	 */
	public enum Type {
		
		ALL(0), 
		YEAR_MONTH_DAY(1), 
		HOURS_MINS(2), 
		MONTH_DAY_HOUR_MIN(3), 
		YEAR_MONTH(4);

		private int mIntValue;

		Type(int intValue) {
			mIntValue = intValue;
		}

		/**
		 * Linear search over the constants; an integer matching none, such as 9, falls back to
		 * ALL.
		 */
		static Type mapIntToValue(final int intValue) {
			for (Type value : Type.values()) {
				if (intValue == value.getIntValue()) {
					return value;
				}
			}
			return getDefault();
		}

		int getIntValue() {
			return mIntValue;
		}

		static Type getDefault() {
			return ALL;
		}
	}
	
	private View mTimepicker;
	private WheelTime mWheelTime;
	private Type mType = Type.getDefault();
	private TextView tvTitle, btnSure;
	private OnTimeSelectListener mOnTimeSelectListener;
	
	public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Runs before WheelTime is built so that a type from XML decides its columns.
		initAttrs(context, attrs);
		mTimepicker = BaseData.get().getInflater().inflate(R.layout.f_time_picker, this);
		btnSure = (TextView) findViewById(R.id.btnSure);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mWheelTime = new WheelTime(TimePickerView.this, mType);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH is zero-based, so January reaches WheelTime as 0.
		mWheelTime.setPicker(
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), 
				calendar.get(Calendar.HOUR_OF_DAY), 
				calendar.get(Calendar.MINUTE));
		btnSure.setOnClickListener(this);
	}
	
	public TimePickerView(Context context) {
		this(context, (AttributeSet) null);
	}
	
	public TimePickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * A picker built in code with the given columns, showing the current time.
	 */
	public TimePickerView(Context context, Type type) {
		this(context);
		mType = type;
		// The wheels were set up for the default type; they are set up again for this one.
		mWheelTime = new WheelTime(TimePickerView.this, mType);
		// A null date makes setTime use the current time.
		setTime((Date) null);
	}
	
	public boolean isShow(){
		return getVisibility() == View.VISIBLE;
	}
	
	public void show(){
		// A picker that no layout holds (built in code) goes over the activity's content, at its
		// bottom.
		if(getParent() == null && getContext() instanceof Activity){
			((Activity) getContext()).addContentView(this, new ViewGroup.LayoutParams(-1, -1));
		}
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
	
	public void setRange(int startYear, int endYear) {
		mWheelTime.setStartYear(startYear);
		mWheelTime.setEndYear(endYear);
	}
	
	public void setTime(long timeMillis) {
		Date date = new Date(timeMillis);
		setTime(date);
	}
	
	public void setCyclic(boolean cyclic) {
		mWheelTime.setCyclic(cyclic);
	}
	
	/**
	 * When cancelable, a tap beside the picker (shown over the activity's content) hides it;
	 * otherwise such taps are held back.
	 */
	public void setCancelable(boolean cancelable) {
		// The listener sits on the whole frame, so only taps that no child handles reach it.
		setOnClickListener(cancelable ? new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		} : null);
	}

	public void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		// Null means now; otherwise every field below is taken from the date in the default time
		// zone.
		if (date == null) {
			calendar.setTimeInMillis(System.currentTimeMillis());
		} else {
			calendar.setTime(date);
		}
		int year, month, day, hours, minute;
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hours = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		mWheelTime.setPicker(year, month, day, hours, minute);
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setSureText(String text) {
		btnSure.setText(text);
	}
	
	public void setOnTimeSelectListener(OnTimeSelectListener listener){
		mOnTimeSelectListener = listener;
	}
	
	public void setOnTimeScrollListener(OnTimeSelectListener listener){
		mWheelTime.setOnTimeSelectListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		try {
			if(v.getId() == R.id.btnSure && mOnTimeSelectListener != null){
				// The wheel text is parsed back with the same shared format; if parsing fails, the
				// stack trace is printed and the listener is not called.
				Date date = WheelTime.dateFormat.parse(mWheelTime.getTime());
				mOnTimeSelectListener.onTimeSelected(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		// A picker built in code has no attributes and keeps the default type.
		if(attrs == null){
			return;
		}
		// A TypedArray must be recycled after use, so the type is read and the array released
		// before returning.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TimePickerView);
		if (array.hasValue(R.styleable.TimePickerView_type)) {
			int type = array.getInteger(R.styleable.TimePickerView_type, 0);
			mType = Type.mapIntToValue(type);
		}
		array.recycle();
	}
	
	public interface OnTimeSelectListener{
		public void onTimeSelected(Date date);
	}

}
