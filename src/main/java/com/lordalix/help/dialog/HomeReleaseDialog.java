/*
 * Bottom sheet with two choices. A tap on the real-time entry goes to OnDoTaskListenr.release and
 * a tap on the appointment entry goes to appointment. It inflates popup_window_task, the same
 * layout HomeTaskDialog uses, and does not dismiss itself after either tap.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mivovel.bean.BaseData;
import com.mivovel.window.Dialog;
import com.lordalix.help.R;

public class HomeReleaseDialog extends Dialog {
    private OnDoTaskListenr onDoTaskListenr;

    public void setOnDoTaskListenr(OnDoTaskListenr onDoTaskListenr) {
        this.onDoTaskListenr = onDoTaskListenr;
    }

    public HomeReleaseDialog(Context context) {
        // The bottom-side animation style is passed as the dialog theme here and set again as the
        // window animation in setWindow.
        super(context, R.style.DialogAnimationBottomSide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen-wide with wrapped height, anchored to the bottom, set before the content view is
        // inflated.
        setWindow();
        setContentView(R.layout.popup_window_task);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.real_time_tasks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps are ignored while no listener is set.
                if (onDoTaskListenr != null) {
                    onDoTaskListenr.release();
                }
            }
        });
        findViewById(R.id.appointment_tasks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onDoTaskListenr != null) {
                    onDoTaskListenr.appointment();
                }
            }
        });
    }

    private void setWindow() {
        setWindow(BaseData.get().getScreenWidth(), -2, Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimationBottomSide);
    }

    public interface OnDoTaskListenr {
        void release();

        void appointment();
    }
}
