/*
 * Keeps adapter rows in an ArrayList and refreshes the RecyclerView after each change made through
 * its methods. Row views are built and bound by onMakeViewHolder and onBindItemView, which
 * subclasses supply through AdapterInterface. The add overload that takes a callback posts the
 * append to MsgHandler, and message 0 then refreshes the adapter and runs the callback on that
 * handler's thread. MsgHandler is built with Handler's no-argument constructor, so the adapter
 * must be constructed on a thread that has a Looper.
 */
package com.mivovel.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The ViewHolder type parameter shadows the class com.mivovel.adapter.ViewHolder and is bounded by
 * it. RecyclerView only sees the base type, and onBindViewHolder casts back to the parameter.
 */
public abstract class RecycleAdapter<ViewHolder extends com.mivovel.adapter.ViewHolder,AdapterData> extends RecyclerView.Adapter<com.mivovel.adapter.ViewHolder> implements AdapterInterface<ViewHolder,AdapterData> {
	
	private MsgHandler mMsgHandler;
	/**
	 * Holds the caller's list itself rather than a copy, both here and after
	 * notifyDataSetChanged(list) or setList.
	 */
	private ArrayList<AdapterData> mList;
	
	public RecycleAdapter(){
		// A null list makes the other constructor start with a fresh empty ArrayList.
		this(null);
	}
    
    public ArrayList<AdapterData> getList() {
		return mList;
	}
    
    @Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes whenever rows before it are added or
		// removed.
		return position;
	}
	
	public RecycleAdapter(ArrayList<AdapterData> mList){
    	if (mList==null) {
    		this.mList = new ArrayList<>();
		}else{
			this.mList = mList;
		}
    	this.mMsgHandler = new MsgHandler();
		
	}

    /**
     * Swaps in the given list as is and redraws every row.
     */
    public void notifyDataSetChanged(@NonNull final ArrayList<AdapterData> mList) {
    	this.mList =mList;
		super.notifyDataSetChanged();
	}
    
    public void add(@NonNull AdapterData mtData) {
		this.mList.add(mtData);
		notifyDataSetChanged();
	}
    
    /**
     * size is passed to ArrayList.add as the insertion index, so it must be between 0 and the
     * current count, or an IndexOutOfBoundsException is thrown.
     */
    public void add(int size,@NonNull AdapterData mtData) {
		this.mList.add(size,mtData);
		notifyDataSetChanged();
	}
    
    public void add(@NonNull ArrayList<AdapterData> mtDatas) {
		this.mList.addAll(mtDatas);
		notifyDataSetChanged();
	}
    
    /**
     * The list is appended, notified and the callback run on the handler's thread, where this
     * posts them.
     */
    public synchronized void add(@NonNull final ArrayList<AdapterData> list, final Runnable callback) {
		// Only the post is synchronized. The append itself runs later on the handler's Looper
		// thread.
		mMsgHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mList.addAll(list);
				// The refresh goes through a message, so the callback runs only after
				// notifyDataSetChanged.
				mMsgHandler.notifyDataSetChanged(RecycleAdapter.this, callback);
			}
		});
	}
    
    public void add(@NonNull AdapterData ...mtDatas) {
		if (mtDatas!=null) {
			for (int i = 0; i < mtDatas.length; i++) {
				this.mList.add(mtDatas[i]);
			}
			notifyDataSetChanged();
		}
	}
    
    public void remove(@NonNull AdapterData mtData) {
		// Removes the first equal element. If there is no match, the list is unchanged but rows
		// are still refreshed.
		this.mList.remove(mtData);
		notifyDataSetChanged();
	}
    
    public void remove(int mPos) {
    	this.mList.remove(mPos);
		notifyDataSetChanged();
	}
    
    public boolean contains(@NonNull AdapterData mtData) {
		return this.mList.contains(mtData);
	}

    public void clear() {
		this.mList.clear();
		notifyDataSetChanged();
	}

    public void setList(ArrayList<AdapterData> mList) {
		// Swaps the list without notifying, so the caller must call notifyDataSetChanged
		// afterwards.
		this.mList = mList;
	}

    public AdapterData getItemData(int mPos){
        return mList.get(mPos);
    }

	@Override
	@Deprecated
	public com.mivovel.adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passes -1 as the position because a holder is created before it is bound to any row.
		return onMakeViewHolder(parent, -1, viewType);
	}

	@Override
	@Deprecated
	public void onBindViewHolder(com.mivovel.adapter.ViewHolder holder, int position, List<Object> payloads) {
		// RecyclerView's default payload version calls the two-argument onBindViewHolder below, so
		// payloads are ignored.
		super.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public int getItemCount() {
		return this.mList.size();
	}

	@Override
	@Deprecated
	public void onBindViewHolder(com.mivovel.adapter.ViewHolder holder, int position) {
		// The view type comes from the holder, which recorded it at creation, not from
		// getItemViewType.
		int viewType=holder.getViewType();
		onBindItemView((ViewHolder) holder, position, mList.get(position), viewType);
	}
	
	private static class MsgHandler extends Handler{
       
		public void notifyDataSetChanged(RecycleAdapter<?, ?> adapter, Runnable callback) {
			// Drops any still-pending message 0, so when several arrive before the looper handles
			// them, only the latest callback runs.
			removeMessages(0);
			Message msg=new Message();
			msg.what=0;
			msg.obj = new Object[]{adapter,callback};
			sendMessage(msg);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			  case 0:
				  Object[] objects=(Object[]) msg.obj;
				  RecycleAdapter<?, ?> adapter=(RecycleAdapter<?, ?>) objects[0];
				  // The refresh comes first, so the callback sees the rows already updated.
				  adapter.notifyDataSetChanged();
				  ((Runnable)objects[1]).run();
				  break;
			}
		}
	} 
}
