/*
 * Popup offering two task types. Each button starts its activity from the stored context and then
 * dismisses the popup. Unlike the other popups here, it extends the platform PopupWindow directly
 * and builds its content in the constructor, so it is ready to show as soon as it is created.
 */
package com.lordalix.help.label;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mivovel.bean.BaseData;
import com.lordalix.help.R;
import com.lordalix.help.activity.AppointmentTasksActivity;
import com.lordalix.help.activity.InstantTasksActivity;

/**
 * 任务类型选择弹窗:即时任务或预约任务
 */

public class TaskTypePopup extends PopupWindow{
    private Context context;

    /**
     * Both buttons launch from this context, so it must be able to start activities.
     */
    public TaskTypePopup (Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View view = BaseData.get().inflate(R.layout.popup_window_task, null);
        view.findViewById(R.id.real_time_tasks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent real_time_intent = new Intent(context, InstantTasksActivity.class);
                context.startActivity(real_time_intent);
                TaskTypePopup.this.dismiss();
            }
        });
        view.findViewById(R.id.appointment_tasks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appointment_intent = new Intent(context, AppointmentTasksActivity.class);
                context.startActivity(appointment_intent);
                TaskTypePopup.this.dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//高度包裹内容
        // A background drawable is set because the platform PopupWindow needs one on older Android
        // versions to react to outside touches.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);//点击外部关闭
        setAnimationStyle(R.style.PopupAnimation);
        setFocusable(true);//设置可获取焦点
    }
}
