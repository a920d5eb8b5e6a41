/*
 * Builds a menu dialog pinned to the bottom of the screen: a vertical layout holding an optional
 * title row, a list of string items and a cancel row. The inner Adapter binds each item string
 * into a clickable row. Tapping an item dismisses the dialog and hands its position to the
 * registered OnItemClickListener. The cancel row and the menu key only dismiss. The title row is
 * built only if setTitle runs before onCreate, because initView reads mTitleStr just once.
 */
package com.mivovel.window.interaction;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivovel.R;
import com.mivovel.adapter.BaseAdapter;
import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BaseData;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.window.Dialog;

import java.util.ArrayList;

public class SimpleMenuDialog extends Dialog implements View.OnClickListener {

	private String mTitleStr;
	private String[] mItems;
	private OnItemClickListener mListener;
	private ListView mListView;
	private Adapter mAdapter;
	private TextView mTitle;
	private int mListViewMargin;
	private int mMargin;
	
	public SimpleMenuDialog(Context context, ArrayList<String> strs){
		// A null list throws here, since toArray is called on it before the other constructor
		// runs.
		this(context,strs.toArray(new String[0]));
	}
	
	public SimpleMenuDialog(Context context, String... strings){
		super(context);
		// Kept only until initView copies the items into the adapter.
		mItems = strings;
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setWindow();
		
		setContentView(initView());
		
		// Touches outside do nothing, so the dialog closes only through an item, the cancel row or
		// the menu key.
		this.setCanceledOnTouchOutside(false);
	}

	private View initView(){
		mMargin = getContext().getResources().getDimensionPixelSize(R.dimen.message_pop_margin);
		mListViewMargin = Utils.dipToPx(10);
		// Full screen width and a height of -1 (match parent), padded on every side by mMargin.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(BaseData.get().getScreenWidth(),-1);
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(mMargin, mMargin, mMargin, mMargin);
		linearLayout.setLayoutParams(layoutParams);
		
		// The list takes the screen width minus the padding on both sides, for example 1080 - 2*30
		// = 1020. A height of 0 with weight 1 lets it fill the space left between the title and
		// cancel rows.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(BaseData.get().getScreenWidth() - mMargin*2, 0);
		layoutParams2.weight = 1;
		mListView = new ListView(getContext());
		
		// Only a title stored before onCreate gets a header row. Later setTitle calls only retext
		// an existing header.
		if(mTitleStr != null){
			mTitle = makeItem(linearLayout,true);
			mTitle.setText(mTitleStr);
			mTitle.setBackgroundResource(R.drawable.f_image_menu_item_background_header);
			mTitle.setTextColor(0xff999999);
			mTitle.setTextSize(13.2f);
			View lineView = new View(getContext());
			lineView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.f_line_white_background_gradient_gray));
			lineView.setLayoutParams(new LinearLayout.LayoutParams(-1, Utils.dipToPx(1)));
			linearLayout.addView(lineView);
		}
		
		mListView.setLayoutParams(layoutParams2);
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDivider(getContext().getResources().getDrawable(R.drawable.f_line_white_background_gradient_gray));
		mListView.setDividerHeight(Utils.dipToPx(1));
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Items go in after the adapter is attached, so the list shows them on first layout.
		mAdapter.add(mItems);
		linearLayout.addView(mListView);
		
		// Added last, so the cancel row always sits below the list. Passing false gives it a top
		// margin that separates it from the items.
		TextView textView = makeItem(linearLayout, false);
		textView.setText(R.string.cancel);
		textView.setBackgroundResource(R.drawable.f_image_menu_item_background_cancel);
		textView.setOnClickListener(this);
		return linearLayout;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		mListener = listener;
	}
	
	private void setWindow(){
		setWindow(BaseData.get().getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		this.getWindow().setWindowAnimations(R.style.DialogAnimationBottomSide);
	}
	
	/**
	 * Adds the new TextView to the parent before setting its layout params. canPress only decides
	 * whether a top margin is applied.
	 */
	private TextView makeItem(LinearLayout linearLayout,boolean canPress){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		if(!canPress){
			params.topMargin = Utils.dipToPx(10);
		}
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		linearLayout.addView(textView);
		textView.setTextColor(getContext().getResources().getColor(R.color.text_blue));
		textView.setTextSize(15.2f);
		textView.setPadding(mListViewMargin, mListViewMargin, mListViewMargin, mListViewMargin);
		textView.setLayoutParams(params);
		return textView;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// mTitleStr is always updated so initView can use it. The visible text changes only once
		// the header row exists.
		mTitleStr = String.valueOf(title);
		if(mTitle != null)
			mTitle.setText(title);
	}
	
	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getResources().getString(titleId));
	}
	
	@Override
	protected boolean onMenuPressed() {
		dismiss();
		return true;
	}
	
	/**
	 * Reads back the item string the adapter holds at that position.
	 */
	public String getMenuItem(int position){
		return mAdapter.getItemData(position);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	private class Holder extends ViewHolder {
		TextView title;
		/**
		 * The item view is a bare LinearLayout, and makeItem puts the row TextView inside it.
		 */
		public Holder(View itemView,int viewType) {
			super(itemView,viewType);
			title = makeItem((LinearLayout) itemView,true);
		}
	}
	
	private class Adapter extends BaseAdapter<Holder, String> implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Dismisses before calling the listener. It passes no parent, the position taken from
			// the row tag, and the view id as the item id.
			dismiss();
			if (mListener != null){
				mListener.onItemClick(null, v, (Integer) v.getTag(), v.getId());
			}
		}

		@Override
		public Holder onMakeViewHolder(ViewGroup viewGroup,int position,int type) {
			return new Holder(new LinearLayout(getContext()), type);
		}

		@Override
		public void onBindItemView(Holder holder, int position, String data,int type) {
			holder.title.setText(Html.fromHtml(data));
			
			// onClick casts this tag back to Integer, so every bound row must carry its position
			// here.
			holder.title.setTag(position);
			holder.title.setOnClickListener(this);
			
			// Picks the row background by list position. With no title and 3 items, rows 0, 1 and
			// 2 get the header, middle and footer backgrounds. With a title, row 0 becomes middle.
			// A title plus a single item falls through to footer.
			if(getCount() == 1 && mTitle == null)
				holder.title.setBackgroundResource(R.drawable.f_image_menu_item_background_cancel);
			else if(position == 0 && mTitle == null)
				holder.title.setBackgroundResource(R.drawable.f_image_menu_item_background_header);
			else if(position == getCount() - 1)
				holder.title.setBackgroundResource(R.drawable.f_image_menu_item_background_fooler);
			else 
				holder.title.setBackgroundResource(R.drawable.f_image_menu_item_background_middle);
		}
	}
	
}
