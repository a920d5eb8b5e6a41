/*
 * Sort popup for the home page. When the base PopupWindow runs onCreate, it inflates the sort
 * layout and sets it as content. The fields carry the view ids of a radio group, the box_nearby
 * check box, a search field and a confirm button in that layout.
 */
package com.lordalix.help.label;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.mivovel.bean.BaseData;
import com.mivovel.view.CheckBox;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.window.PopupWindow;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;

/**
 * 首页排序
 */

public class HomeSortPopup extends PopupWindow {
    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;
    @ViewInject(R.id.box_nearby)
    private CheckBox boxNearby;
    @ViewInject(R.id.search_content)
    private UserEditorView searchContent;
    @ViewInject(R.id.sure)
    private TextView sureButton;
    private int sortType = 1;

    public HomeSortPopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View view = BaseData.get().inflate(R.layout.popup_window_home_sort);
        setContentView(view);
    }


}
