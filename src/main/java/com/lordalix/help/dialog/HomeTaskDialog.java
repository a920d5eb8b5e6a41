/*
 * Bottom sheet offering a real-time task or an appointment task. A tap on each entry is forwarded
 * to OnDoTaskListenr.release or appointment. The dialog stays open after either tap.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mivovel.bean.BaseData;
import com.mivovel.window.Dialog;
import com.lordalix.help.R;

public class HomeTaskDialog extends Dialog {
    private OnDoTaskListenr onDoTaskListenr;

    public void setOnDoTaskListenr(OnDoTaskListenr onDoTaskListenr) {
        this.onDoTaskListenr = onDoTaskListenr;
    }

    public HomeTaskDialog(Context context) {
        super(context, R.style.DialogAnimationBottomSide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The private setWindow below runs again after the content view and applies the screen
        // width and the bottom-side animation.
        setWindow(-1, -2, Gravity.BOTTOM);
        setContentView(R.layout.popup_window_task);
        setWindow();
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
                    // Same guard for the appointment entry.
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
