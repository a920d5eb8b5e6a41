package com.mivovel.view.pickerview.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanOptions;
import com.mivovel.view.TextView;

import java.util.ArrayList;

/**
 * Up to three linked option wheels with a confirm button; the selection is reported only when that
 * button is pressed.
 */
public class OptionsPickerView extends FrameLayout implements View.OnClickListener{
	
	private View mOptionsPicker;
	private TextView tvTitle, btnSure;
	private WheelOptions mWheelOptions;
	private OnOptionsSelectListener mOnOptionsSelectListener;
	
	
	public OptionsPickerView(Context context) {
		this(context, null);
	}
	
	public OptionsPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OptionsPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mOptionsPicker = BaseData.get().getInflater().inflate(R.layout.f_options_picker, this);
		btnSure = (TextView) findViewById(R.id.btnSure);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mWheelOptions = new WheelOptions(OptionsPickerView.this);
		btnSure.setOnClickListener(this);
	}
	
	
	public boolean isShow(){
		return getVisibility() == View.VISIBLE;
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
	
	public void setPicker(ArrayList<BeanOptions> list){
		mWheelOptions.setPicker(list);
	}
	
	/**
	 * Missing indexes default to 0, the first row of each wheel.
	 */
	public void setCurrentItems(int index1){
		setCurrentItems(index1, 0, 0);
	}
	
	public void setCurrentItems(int index1, int index2){
		setCurrentItems(index1, index2, 0);
	}
	
	public void setCurrentItems(int index1, int index2, int index3){
		mWheelOptions.setCurrentItems(index1, index2, index3);
	}
	
	/**
	 * Missing items are passed as null; WheelOptions finds no match for them and falls back to the
	 * first row.
	 */
	public void setCurrentItems(BeanOptions item1){
		setCurrentItems(item1, null, null);
	}
	
	public void setCurrentItems(BeanOptions item1, BeanOptions item2){
		setCurrentItems(item1, item2, null);
	}
	
	public void setCurrentItems(BeanOptions item1, BeanOptions item2, BeanOptions item3){
		mWheelOptions.setCurrentItems(item1, item2, item3);
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setSureText(String text) {
		btnSure.setText(text);
	}
	
	public void setOnOptionsSelectListener(OnOptionsSelectListener listener){
		mOnOptionsSelectListener = listener;
	}
	
	/**
	 * Unlike setOnOptionsSelectListener, this fires on every wheel change, not only on confirm.
	 */
	public void setOnOptionsScrollListener(OnOptionsSelectListener listener){
		mWheelOptions.setOnOptionsSelectListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() != R.id.btnSure || mOnOptionsSelectListener == null){
			return;
		}
		// Rows flagged as empty placeholders are dropped, so the list holds 0 to 3 items in column
		// order.
		BeanOptions[] items = mWheelOptions.getCurrentItems();
		ArrayList<BeanOptions> list = new ArrayList<BeanOptions>();
		if(!items[0].isEmpty())list.add(items[0]);
		if(!items[1].isEmpty())list.add(items[1]);
		if(!items[2].isEmpty())list.add(items[2]);
		mOnOptionsSelectListener.onOptionsSelected(list);
	}
	
	public interface OnOptionsSelectListener{
		public void onOptionsSelected(ArrayList<BeanOptions> list);
	}

	
}
