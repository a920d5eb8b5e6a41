/*
 * Label list popup. Once the base PopupWindow calls onCreate, it inflates its layout and applies
 * the popup style. It then binds an empty LabelAdapter to the PullListView found there and
 * registers itself for item clicks.
 */
package com.lordalix.help.label;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivovel.bean.BaseData;
import com.mivovel.view.pull.PullListView;
import com.mivovel.window.PopupWindow;
import com.lordalix.help.R;
import com.lordalix.help.adapter.LabelAdapter;

/**
 * 标签列表弹窗
 */

public class LabelPopup extends PopupWindow implements AdapterView.OnItemClickListener{
    private PullListView listView;
    private LabelAdapter adapter;
    private Context context;

    public LabelPopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View view = BaseData.get().inflate(R.layout.popup_label_task_list, null);
        setContentView(view);
        setPopupStyle();
        listView = (PullListView) view.findViewById(R.id.f_adapter_view);
        listView.setOnItemClickListener(this);
        adapter = new LabelAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 初始化样式
     */
    private void setPopupStyle() {
        // The popup spans the full width and wraps its content height. A transparent background
        // with outside-touchable and focusable set lets taps outside dismiss it and lets it take
        // key input such as back.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//高度包裹内容
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupAnimation);
        setFocusable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
