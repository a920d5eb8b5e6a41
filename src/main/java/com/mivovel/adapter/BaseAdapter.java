/*
 * List adapter for AdapterView widgets that keeps its items in an ArrayList and splits row
 * building into the create and bind steps of AdapterInterface. getView creates a holder only for a
 * fresh row and stores it in the row's tag, then recovers it from the tag when a row is recycled.
 * Each mutator changes the list and calls notifyDataSetChanged at once. The exception is the
 * overload with a callback, which defers both the change and the notify through a Handler.
 */
package com.mivovel.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseAdapter<ViewHolder extends com.mivovel.adapter.ViewHolder, AdapterData> extends
        android.widget.BaseAdapter implements AdapterInterface<ViewHolder, AdapterData> {

    private MsgHandler mMsgHandler;
    /**
     * Held by reference: the constructor, setList and notifyDataSetChanged(list) adopt the
     * caller's list without copying it, so later outside changes to that list show up here.
     */
    private ArrayList<AdapterData> mList;

    public BaseAdapter() {
        this(null);
    }

    public BaseAdapter(ArrayList<AdapterData> list) {
        if (list == null) {
            mList = new ArrayList<AdapterData>();
        } else {
            mList = list;
        }
        mMsgHandler = new MsgHandler();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Deprecated
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    public ArrayList<AdapterData> getList() {
        return mList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list without notifying; callers must notify before the view reads rows again.
     */
    public void setList(ArrayList<AdapterData> list) {
        mList = list;
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // Map the adapter position onto the data list and clamp it to its bounds
        int size = mList.size();
        // The offset getCount() - size is zero here because getCount returns the list size. A
        // subclass that reports extra rows shifts positions down: getCount 6 with 5 items turns
        // position 0 into -1, which is then clamped to 0.
        int localPosition = position - (getCount() - size);
        if (localPosition > size - 1) {
            localPosition = size - 1;
        }
        if (localPosition < 0) {
            localPosition = 0;
        }

        int viewType = getItemViewType(localPosition);
        // A fresh row gets a new holder stored as its root view's tag. A recycled row must carry
        // that tag, which is cast back to ViewHolder.
        if (convertView == null) {
            vh = onMakeViewHolder(parent, localPosition, viewType);
            convertView = vh.getRootView();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        onBindItemView(vh, localPosition, mList.get(localPosition), viewType);

        return convertView;
    }

    public void notifyDataSetChanged(@NonNull ArrayList<AdapterData> data) {
        mList = data;
        super.notifyDataSetChanged();
    }

    public void add(@NonNull AdapterData data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    public void add(int position, @NonNull AdapterData data) {
        mList.add(position, data);
        notifyDataSetChanged();
    }

    public void add(@NonNull final ArrayList<AdapterData> data) {
        mList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The extension is posted to the handler's thread, where the list is extended and the notify
     * and the callback then run.
     */
    public synchronized void add(@NonNull final ArrayList<AdapterData> list, final Runnable callback) {
        mMsgHandler.post(new Runnable() {

            @Override
            public void run() {
                mList.addAll(list);
                mMsgHandler.notifyDataSetChanged(BaseAdapter.this, callback);
            }
        });
    }

    public void add(@NonNull @SuppressWarnings("unchecked") AdapterData... data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            mList.add(data[i]);
        }
        notifyDataSetChanged();
    }

    public void remove(@NonNull AdapterData data) {
        mList.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    public boolean contains(@NonNull AdapterData data) {
        return mList.contains(data);
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public AdapterData getItemData(int position) {
        return mList.get(position);
    }

    /**
     * Built with the default Handler constructor, so its messages run on the Looper of the thread
     * that created the adapter.
     */
    private static class MsgHandler extends Handler {

        private final int NOTIFY_DATA_SET_CHANGE = 0;

        public void notifyDataSetChanged(BaseAdapter<?, ?> adapter, Runnable callback) {
            // Removing a still-queued notify merges rapid calls into one notify, and the callback
            // of the removed message does not run.
            removeMessages(NOTIFY_DATA_SET_CHANGE);
            Message msg = new Message();
            msg.what = NOTIFY_DATA_SET_CHANGE;
            msg.obj = new Object[] {
                    adapter,
                    callback
            };
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case NOTIFY_DATA_SET_CHANGE:
                    // Index 0 is the adapter and index 1 the callback, matching the array built in
                    // notifyDataSetChanged.
                    Object[] obj = (Object[]) msg.obj;
                    ((BaseAdapter<?, ?>) obj[0]).notifyDataSetChanged();
                    ((Runnable) obj[1]).run();
                    break;

                default:
                    break;
            }
        }

    }
}
