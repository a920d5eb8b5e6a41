/*
 * Drives three option wheels over a BeanOptions tree: column 1 shows the top list, column 2 the
 * children of the chosen column-1 option, and column 3 the children of the chosen column-2 option.
 * With linkage on, a change in column 1 reloads column 2 and then column 3, and a change in column
 * 2 reloads column 3, each resetting the reloaded wheel to row 0. After such changes and every
 * column-3 change, the current items are reported to the scroll listener.
 */
package com.mivovel.view.pickerview.wheel;

import android.view.View;

import com.mivovel.R;
import com.mivovel.bean.BeanOptions;
import com.mivovel.view.pickerview.adapter.WheelAdapter;
import com.mivovel.view.pickerview.lib.WheelView;
import com.mivovel.view.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;

public class WheelOptions implements OnItemSelectedListener{
	
	private View view;
	private WheelView wv_option1;
	private WheelView wv_option2;
	private WheelView wv_option3;
	private Adapter mAdapter1, mAdapter2, mAdapter3;
	private OnItemSelectedListener mOnItemSelectedListener1, mOnItemSelectedListener2;
	private OptionsPickerView.OnOptionsSelectListener mOnOptionsSelectListener;
	private ArrayList<BeanOptions> mOptions;
	private boolean isLinkage;
	
	public WheelOptions(View view){
		setView(view);
		// An index beyond the lists, as when the column-1 option has fewer children, loads an
		// empty list, which the adapter then fills with one placeholder row.
		mOnItemSelectedListener2 = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				ArrayList<BeanOptions> lsit;
				try {
					lsit = mOptions.get(wv_option1.getCurrentItem()).getOptions().get(index).getOptions();
				} catch (IndexOutOfBoundsException e) {
					lsit = new ArrayList<BeanOptions>();
				}
				mAdapter3.setOptions(lsit);
				wv_option3.setCurrentItem(0);
				if(mOnOptionsSelectListener != null){
					BeanOptions[] items = getCurrentItems();
					ArrayList<BeanOptions> list = new ArrayList<BeanOptions>();
					if(!items[0].isEmpty())list.add(items[0]);
					if(!items[1].isEmpty())list.add(items[1]);
					if(!items[2].isEmpty())list.add(items[2]);
					mOnOptionsSelectListener.onOptionsSelected(list);
				}
			}
		};
		
		// Reports once here, then cascades into column 3 through the column-2 handler, which
		// reports again, so one column-1 change gives two reports.
		mOnItemSelectedListener1 = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				ArrayList<BeanOptions> list;
				try {
					list = mOptions.get(index).getOptions();
				} catch (IndexOutOfBoundsException e) {
					list = new ArrayList<BeanOptions>();
					e.printStackTrace();
				}
				mAdapter2.setOptions(list);
				wv_option2.setCurrentItem(0);
				if(mOnOptionsSelectListener != null){
					BeanOptions[] items = getCurrentItems();
					ArrayList<BeanOptions> list2 = new ArrayList<BeanOptions>();
					if(!items[0].isEmpty())list2.add(items[0]);
					if(!items[1].isEmpty())list2.add(items[1]);
					if(!items[2].isEmpty())list2.add(items[2]);
					mOnOptionsSelectListener.onOptionsSelected(list2);
				}
				mOnItemSelectedListener2.onItemSelected(0);
			}
		};
		
		// Column 3 reports on every change whatever the linkage; columns 1 and 2 get their
		// handlers from setLinkage.
		wv_option3.setOnItemSelectedListener(this);
		setLinkage(true);
	}
	
	public void setOnOptionsSelectListener(OptionsPickerView.OnOptionsSelectListener listener){
		mOnOptionsSelectListener = listener;
	}
	
	/**
	 * The view must contain wheels with ids options1, options2 and options3.
	 */
	public void setView(View view){
		this.view = view;
		wv_option1 = (WheelView) view.findViewById(R.id.options1);
		wv_option2 = (WheelView) view.findViewById(R.id.options2);
		wv_option3 = (WheelView) view.findViewById(R.id.options3);
	}
	
	/**
	 * Expects a non-empty list, since get(0) throws on an empty one. The adapters hold the tree's
	 * own lists, so the placeholder added by getItemsCount lands in the tree.
	 */
	public void setPicker(ArrayList<BeanOptions> list){
		mOptions = list;
		mAdapter1 = new Adapter(list);
		ArrayList<BeanOptions> list2 = list.get(0).getOptions();
		mAdapter2 = new Adapter(list2);
		// When the first column-1 option has no children, column 3 starts on a fresh empty list
		// instead of indexing into column 2.
		if(list2.size() <= 0){
			list2 = new ArrayList<BeanOptions>();
		}else {
			list2 = list2.get(0).getOptions();
		}
		mAdapter3 = new Adapter(list2);
		wv_option1.setTextSize(16);
		wv_option2.setTextSize(16);
		wv_option3.setTextSize(16);
		wv_option1.setAdapter(mAdapter1);
		wv_option2.setAdapter(mAdapter2);
		wv_option3.setAdapter(mAdapter3);
		wv_option1.setCyclic(false);
		wv_option2.setCyclic(false);
		wv_option3.setCyclic(false);
		wv_option1.setCurrentItem(0);
		wv_option2.setCurrentItem(0);
		wv_option3.setCurrentItem(0);
	}
	
	public void setCurrentItems(int index1){
		setCurrentItems(index1, 0, 0);
	}
	
	public void setCurrentItems(int index1, int index2, int index3){
		// -1, which indexOf returns for an item not found, selects row 0.
		if(index1 == -1)index1 = 0;
		if(index2 == -1)index2 = 0;
		if(index3 == -1)index3 = 0;
		wv_option1.setCurrentItem(index1);
		wv_option2.setCurrentItem(index2);
		wv_option3.setCurrentItem(index3);
		// Adapters are reloaded after the wheels move. An index1 out of range throws here, while a
		// bad index2 is caught and leaves column 3 on its previous list.
		mAdapter2.setOptions(mOptions.get(index1).getOptions());
		try {
			mAdapter3.setOptions(mOptions.get(index1).getOptions().get(index2).getOptions());
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	public void setCurrentItems(BeanOptions item1){
		setCurrentItems(item1, null, null);
	}
	
	public void setCurrentItems(BeanOptions item1, BeanOptions item2, BeanOptions item3){
		// Columns are resolved in order: item1's row reloads column 2, so item2 is searched among
		// that row's children. For example, item1 at row 2 loads row 2's children before item2 is
		// searched.
		int index1 = mAdapter1.indexOf(item1);
		setCurrentItems(index1, 0, 0);
		int index2 = mAdapter2.indexOf(item2);
		setCurrentItems(index1, index2, 0);
		int index3 = mAdapter3.indexOf(item3);
		setCurrentItems(index1, index2, index3);
	}
	
	public BeanOptions[] getCurrentItems(){
		BeanOptions[] items = new BeanOptions[3];
		int index1 = wv_option1.getCurrentItem();
		int index2 = wv_option2.getCurrentItem();
		int index3 = wv_option3.getCurrentItem();
		// Clamps a wheel index to the last row; with 3 rows, an index of 4 becomes 2.
		if(index1 > mAdapter1.getItemsCount() - 1)index1 = mAdapter1.getItemsCount() - 1;
		if(index2 > mAdapter2.getItemsCount() - 1)index2 = mAdapter2.getItemsCount() - 1;
		if(index3 > mAdapter3.getItemsCount() - 1)index3 = mAdapter3.getItemsCount() - 1;
		items[0] = index1 == -1 ? new BeanOptions("").setEmpty(true) : mAdapter1.getItem(index1);
		items[1] = index2 == -1 ? new BeanOptions("").setEmpty(true) : mAdapter2.getItem(index2);
		items[2] = index3 == -1 ? new BeanOptions("").setEmpty(true) : mAdapter3.getItem(index3);
		return items;
	}
	
	public boolean isLinkage() {
		return isLinkage;
	}

	public void setLinkage(boolean isLinkage) {
		this.isLinkage = isLinkage;
		// With linkage off, scrolling columns 1 and 2 neither reloads later columns nor reports.
		wv_option1.setOnItemSelectedListener(this.isLinkage ? mOnItemSelectedListener1 : null);
		wv_option2.setOnItemSelectedListener(this.isLinkage ? mOnItemSelectedListener2 : null);
	}

	public View getView() {
		return view;
	}
	
	@Override
	public void onItemSelected(int index) {
		if(mOnOptionsSelectListener != null){
			BeanOptions[] items = getCurrentItems();
			ArrayList<BeanOptions> list = new ArrayList<BeanOptions>();
			if(!items[0].isEmpty())list.add(items[0]);
			if(!items[1].isEmpty())list.add(items[1]);
			if(!items[2].isEmpty())list.add(items[2]);
			mOnOptionsSelectListener.onOptionsSelected(list);
		}
	}
	
	private class Adapter implements WheelAdapter<BeanOptions>{
		
		private ArrayList<BeanOptions> options = new ArrayList<BeanOptions>();
		
		public Adapter(ArrayList<BeanOptions> options){
			this.options = options;
		}
		
		public void setOptions(ArrayList<BeanOptions> options) {
			this.options = options;
		}
		
		@Override
		public int getItemsCount() {
			if(options.size() == 0){
				// A wheel always gets at least one row, because an empty list gains a blank
				// placeholder flagged empty, which callers of getCurrentItems then drop.
				options.add(new BeanOptions("  ").setEmpty(true));
			}
			return options.size();
		}

		@Override
		public BeanOptions getItem(int index) {
			return options.get(index);
		}

		@Override
		public int indexOf(BeanOptions item) {
			return options.indexOf(item);
		}
		
	}

	
}
