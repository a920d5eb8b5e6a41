/*
 * Popup listing the session's labels, leaving out those whose type matches the my_label string, so
 * that one can be picked. The constructor builds everything at once: it inflates the layout,
 * attaches a LabelAdapter, fills it from the session and sizes the window. A tap marks the item
 * selected in the adapter and passes its data to the OnLabelSelectListener.
 */
package com.lordalix.help.label;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivovel.bean.BaseData;
import com.mivovel.view.pull.PullListView;
import com.mivovel.window.PopupWindow;
import com.lordalix.help.R;
import com.lordalix.help.adapter.LabelAdapter;
import com.lordalix.help.bean.UserLabel;
import com.lordalix.help.user.UserSession;

import java.util.List;

/**
 * 标签选择弹窗,列出除"我的标签"以外的标签
 */

public class LabelSelectPopup extends PopupWindow implements
        AdapterView.OnItemClickListener {

    private PullListView listView;
    private LabelAdapter adapter;
    private OnLabelSelectListener listener;

    public LabelSelectPopup(Context context) {
        super(context);
        initView();
    }

    public void setOnLabelSelectListener(OnLabelSelectListener listener) {
        this.listener = listener;
    }

    private void initView() {
        View view = BaseData.get().inflate(R.layout.popup_label_task_list,
                null);
        setContentView(view);
        listView = (PullListView) view.findViewById(R.id.lable_list_view);
        adapter = new LabelAdapter();
        listView.setAdapter(adapter);
        listView.getPullView().setDividerHeight(0);
        listView.getPullView().setOnItemClickListener(this);
        // This is integer division: a 1080-pixel screen gives 1080 / 4 = 270 pixels of width.
        setWidth(BaseData.get().getScreenWidth() / 4 * 1);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        // Labels are compared by type text against a string resource, so the filter follows the
        // current locale's my_label string. getData must not return null.
        for (int i = 0; i < UserSession.getInstance().getAllLabels().getData().size(); i++) {
            List<UserLabel.Data> list = UserSession.getInstance().getAllLabels().getData();
            if (!list.get(i).getLabelType_type().equals(getContext().getResources().getString(R.string.my_label))) {
                adapter.add(list.get(i));
            }
        }
        // The content is measured at exact width and at most three ninths of screen height. On a
        // 1920-pixel screen the cap is 1920 / 9 * 3 = 213 * 3 = 639. A shorter list wraps its
        // content; otherwise the height is fixed at the cap and the list scrolls.
        view.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(BaseData.get().getScreenHeight() / 9 * 3, View.MeasureSpec.AT_MOST));
        if (view.getMeasuredHeight() < BaseData.get().getScreenHeight() / 9 * 3) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setHeight(BaseData.get().getScreenHeight() / 9 * 3);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Without a listener the tap is ignored and nothing is selected. Otherwise selectItem
        // marks the row and returns its data, and the adapter refreshes before the callback runs.
        if (listener != null) {
            UserLabel.Data data = adapter.selectItem(position);
            adapter.notifyDataSetChanged();
            listener.onLabelSelected(data);
        }
    }


    public interface OnLabelSelectListener {
        void onLabelSelected(UserLabel.Data label);
    }
}
