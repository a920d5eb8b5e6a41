/*
 * Shows a one-column list of message notices through the base activity's recycler adapter, which
 * initList fills with three fixed entries. The adapter calls onMakeViewHolder and onBindItemView,
 * and these cast to the inner Holder and String and delegate to makeHolder and bindHolder.
 */
package com.lordalix.help.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mivovel.bean.BaseData;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

/**
 * 消息通知
 */
@ContentView(R.layout.activity_message_notice)
public class MessageNoticeActivity extends BASEActivity implements
		View.OnClickListener {

	@Override
	public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int position, Object item, int choice) {
		// The casts assume every item is a String and every holder came from makeHolder.
		bindHolder((Holder) holder, position, (String) item, choice);
	}

	@Override
	public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
		return makeHolder(parent, position, viewType);
	}
	
	@Override
	protected void onCreatePre(Bundle bundle) {
		super.onCreatePre(bundle);
		setTranslucentStatus();
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		setTitle(getResources().getString(R.string.msg_notice));
		setBackDrawable(getResources().getDrawable(R.drawable.back));
		initList();
	}

	/**初始化数据**/
	private void initList() {
		RecyclerView recyclerView = (RecyclerView) getAdapterView();
		// A grid with one span lays the items out as a single list.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		getRecAdapter().add(new String[]{"1", "2", "3"});		
	}
	
	@Override
	public void onBackClick(View v) {
		super.onBackClick(v);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	
	public class Holder extends com.mivovel.adapter.ViewHolder {

		public Holder(View itemView, int choice) {
			super(itemView, choice);
		}
	}
	
	public void bindHolder(final Holder holder, int i, final String group, int choice) {
		// Binding adds nothing beyond the base class, so each row shows the item layout as
		// inflated.
		super.onBindItemView(holder, i, group, choice);
	}
	
	public Holder makeHolder(ViewGroup parent, int position, int viewType) {
		View layout = BaseData.get().inflate(R.layout.item_adapter_msg_notice);
		// viewType is passed on as the holder's choice value.
		return new Holder(layout, viewType);
	}
	
	

	
}
