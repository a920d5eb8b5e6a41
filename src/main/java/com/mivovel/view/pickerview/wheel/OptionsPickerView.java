/*
 * Shows up to three linked option wheels with a title and a confirm button, and can build a
 * BeanOptions tree from plain string lists. Wheel handling goes to a WheelOptions built over this
 * view, which finds the wheels by id in the inflated layout. Data must be set through setPicker
 * before current items are set, because WheelOptions reads the tree held there. A confirm tap
 * collects each column's current item and passes the non-empty ones to the confirm listener.
 * Scroll reports go to a separate listener held by WheelOptions.
 */
package com.mivovel.view.pickerview.wheel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanOptions;
import com.mivovel.view.TextView;
import com.mivovel.view.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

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
		// Inflating with this as root attaches the layout as a child, so the findViewById calls
		// below and WheelOptions can reach its views.
		mOptionsPicker = BaseData.get().getInflater().inflate(R.layout.f_options_picker, this);
		btnSure = (TextView) findViewById(R.id.btnSure);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Must come after inflation, because WheelOptions looks up the three wheels by id inside
		// this view.
		mWheelOptions = new WheelOptions(OptionsPickerView.this);
		btnSure.setOnClickListener(this);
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
	
	public void setPicker(ArrayList<BeanOptions> list){
		mWheelOptions.setPicker(list);
	}
	
	/**
	 * Columns from plain texts: options2.get(i) holds the column-2 texts under the i-th column-1
	 * text, and options3.get(i).get(j) the column-3 texts under those.
	 */
	public void setPicker(ArrayList<String> options1, ArrayList<List<String>> options2,
			ArrayList<List<List<String>>> options3, boolean linkage){
		ArrayList<BeanOptions> list = new ArrayList<BeanOptions>();
		for(int i = 0; i < options1.size(); i++){
			BeanOptions option1 = new BeanOptions(options1.get(i));
			// A missing options2, or one shorter than options1, leaves that column-1 option
			// without children, because the loop condition checks bounds before each get.
			for(int j = 0; options2 != null && i < options2.size() && j < options2.get(i).size(); j++){
				BeanOptions option2 = new BeanOptions(options2.get(i).get(j));
				for(int k = 0; options3 != null && i < options3.size() && j < options3.get(i).size()
						&& k < options3.get(i).get(j).size(); k++){
					option2.getOptions().add(new BeanOptions(options3.get(i).get(j).get(k)));
				}
				option1.getOptions().add(option2);
			}
			list.add(option1);
		}
		setPicker(list);
		// Linkage is set after setPicker. With it off, scrolling column 1 or 2 no longer reloads
		// the columns after it.
		mWheelOptions.setLinkage(linkage);
	}
	
	/**
	 * Call after setPicker, which turns cycling off.
	 */
	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3){
		((WheelView) findViewById(R.id.options1)).setCyclic(cyclic1);
		((WheelView) findViewById(R.id.options2)).setCyclic(cyclic2);
		((WheelView) findViewById(R.id.options3)).setCyclic(cyclic3);
	}
	
	public void setCurrentItems(int index1){
		setCurrentItems(index1, 0, 0);
	}
	
	public void setCurrentItems(int index1, int index2){
		setCurrentItems(index1, index2, 0);
	}
	
	public void setCurrentItems(int index1, int index2, int index3){
		mWheelOptions.setCurrentItems(index1, index2, index3);
	}
	
	public void setCurrentItems(BeanOptions item1){
		setCurrentItems(item1, null, null);
	}
	
	public void setCurrentItems(BeanOptions item1, BeanOptions item2){
		setCurrentItems(item1, item2, null);
	}
	
	/**
	 * Each item is looked up only after the column before it has been reloaded, and an item that
	 * is not found selects row 0.
	 */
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
	 * On confirm, reports the row index of each column (0 for a column without rows) and hides
	 * the picker.
	 */
	public void setOnOptionsSelectListener(final OnOptionsIndexSelectListener listener){
		setOnOptionsSelectListener(new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelected(ArrayList<BeanOptions> list) {
				// The BeanOptions list passed in is ignored, and indices are read from the wheels
				// at the moment of the tap.
				listener.onOptionsSelected(
						((WheelView) findViewById(R.id.options1)).getCurrentItem(),
						((WheelView) findViewById(R.id.options2)).getCurrentItem(),
						((WheelView) findViewById(R.id.options3)).getCurrentItem());
				hide();
			}
		});
	}
	
	/**
	 * This listener is called on every scroll-driven change of a linked column and on each
	 * column-3 change, not only on confirm.
	 */
	public void setOnOptionsScrollListener(OnOptionsSelectListener listener){
		mWheelOptions.setOnOptionsSelectListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		// Without a confirm listener, a tap on the button does nothing and the picker stays shown.
		if(v.getId() != R.id.btnSure || mOnOptionsSelectListener == null){
			return;
		}
		BeanOptions[] items = mWheelOptions.getCurrentItems();
		ArrayList<BeanOptions> list = new ArrayList<BeanOptions>();
		// Columns with no real rows come back as placeholders flagged empty and are dropped, so
		// the list may hold fewer than three items, still in column order.
		if(!items[0].isEmpty())list.add(items[0]);
		if(!items[1].isEmpty())list.add(items[1]);
		if(!items[2].isEmpty())list.add(items[2]);
		mOnOptionsSelectListener.onOptionsSelected(list);
	}
	
	public interface OnOptionsSelectListener{
		public void onOptionsSelected(ArrayList<BeanOptions> list);
	}
	
	public interface OnOptionsIndexSelectListener{
		public void onOptionsSelected(int index1, int index2, int index3);
	}

	
}
