/*
 * Lets the user pick one of three notification bell sounds from a radio group and hands the chosen
 * label back to the caller as the "content" extra. On start it re-checks the button remembered in
 * the private "msgBell" preferences, and only then attaches the change listener, so restoring
 * never saves, returns or closes. Picking a button stores it as the only key in that file, returns
 * its label and finishes. Leaving by the back arrow or back key returns the literal "text"
 * instead, which MsgNoticeActivity reads as no change.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.mivovel.enumerate.AnimationType;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

@ContentView(R.layout.activity_remind_bell)
public class MsgBellActivity extends BASEActivity {
    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;
    /**
     * Label of the last picked bell; if a checked id matches none of the three cases it keeps its
     * previous value, which is null at first.
     */
    private String bellContent = null;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setSlideBack(true);
        setTitle(getResources().getString(R.string.the_bell));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        // Must run before bindListeners: checking a button while the listener is attached would
        // save, set a result and close the screen at once.
        restoreBellSelection();
        bindListeners();
    }

    private void bindListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.bell_1:
                        saveBellSelection("bell_1", true);
                        bellContent = getResources().getString(R.string.bell_rattle);
                        break;
                    case R.id.bell_2:
                        saveBellSelection("bell_2", true);
                        bellContent = getResources().getString(R.string.bell_ding_dong);
                        break;
                    case R.id.bell_3:
                        saveBellSelection("bell_3", true);
                        bellContent = getResources().getString(R.string.bell_running_water);
                        break;
                }
                // The result is set before onBackPressed so the caller's onActivityResult receives
                // it when this screen finishes.
                Intent intent = new Intent();
                intent.putExtra("content", bellContent);
                setResult(RESULT_OK, intent);
                onBackPressed();
                animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
            }
        });
    }

    private void saveBellSelection(String key, boolean value) {
        SharedPreferences bellPreferences = getSharedPreferences("msgBell", MODE_PRIVATE);
        SharedPreferences.Editor bellEditor = bellPreferences.edit();
        // Wipes the file first so exactly one bell key is stored as true; picking bell_2 after
        // bell_1 leaves only bell_2.
        bellEditor.clear().commit();
        bellEditor.putBoolean(key, value);
        bellEditor.commit();
    }

    private void restoreBellSelection() {
        SharedPreferences bellPreferences = getSharedPreferences("msgBell", MODE_PRIVATE);
        boolean target_1 = bellPreferences.getBoolean("bell_1", false);
        boolean target_2 = bellPreferences.getBoolean("bell_2", false);
        boolean target_3 = bellPreferences.getBoolean("bell_3", false);
        // Checked in the order bell_1, bell_2, bell_3; with no key stored, no button is checked.
        if (target_1) {
            radioGroup.check(R.id.bell_1);
        } else if (target_2) {
            radioGroup.check(R.id.bell_2);
        } else if (target_3) {
            radioGroup.check(R.id.bell_3);
        }
    }

    @Override
    public void onBackClick(View view) {
        Intent intent = new Intent();
        // "text" marks a return without a pick, so the caller keeps its current bell.
        intent.putExtra("content", "text");
        setResult(RESULT_OK, intent);
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
        super.onBackClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys get the default handling; the back key is consumed by returning true after
        // sending the same "text" result as the back arrow.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent();
        intent.putExtra("content", "text");
        setResult(RESULT_OK, intent);
        onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
        return true;
    }
}
