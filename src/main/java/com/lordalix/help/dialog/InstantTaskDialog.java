/*
 * Centred dialog that lets the user pick a duration from a radio group and reports it right away.
 * Each change of the checked button copies that button's label into selectedTime and passes it to
 * OnTimeChooseListener.onTime. There is no confirm step.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RadioGroup;

import com.mivovel.bean.BaseData;
import com.mivovel.view.RadioButton;
import com.mivovel.window.Dialog;
import com.lordalix.help.R;

public class InstantTaskDialog extends Dialog {
    private OnTimeChooseListener onTimeChooseListener;

    public void setOnTimeChooseListener(OnTimeChooseListener onTimeChooseListener) {
        this.onTimeChooseListener = onTimeChooseListener;
    }

    private RadioGroup radioGroup;
    /**
     * Holds the last chosen label, and is null before any choice. If the checked id is neither
     * option, it keeps its previous value, and that value is still reported.
     */
    private String selectedTime;

    public InstantTaskDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        setContentView(R.layout.dialog_release_task_time);
        setCanceledOnTouchOutside(true);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取选中的RadioButton进行相应的事件处理
                switch (checkedId){
                    case R.id.one_hours:
                        // The listener receives the text shown on the button, not its id.
                        selectedTime = ((RadioButton) findViewById(R.id.one_hours)).getText().toString();
                        break;
                    case R.id.two_hours:
                        selectedTime = ((RadioButton) findViewById(R.id.two_hours)).getText().toString();
                        break;
                }

                // Fires on every check change, including a repeat of an earlier choice after
                // switching away.
                if (onTimeChooseListener != null) {
                    onTimeChooseListener.onTime(selectedTime);
                }
            }
        });
    }

    private void setWindow() {
        setWindow(BaseData.get().getScreenWidth(), -2, Gravity.CENTER);
    }
    
    public interface OnTimeChooseListener {
        void onTime(String time);
    }
}
