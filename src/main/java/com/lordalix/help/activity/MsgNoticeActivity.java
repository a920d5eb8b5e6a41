/*
 * Message-reminder settings screen with a notification switch and a row showing the chosen bell,
 * which opens MsgBellActivity for a result. The switch state lives in the private
 * "switch_msg_notice" preferences under "status", and the bell label under "bell" in "msg_bell".
 * loadState fills both views from those files when the view is created. onActivityResult writes a
 * new bell label back through the editor that loadState created, so loadState has to run before
 * any result arrives.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

@ContentView(R.layout.activity_message_remind)
public class MsgNoticeActivity extends BASEActivity {
    @ViewInject(R.id.click_bell)
    private LinearLayout clickBellLayout;
    @ViewInject(R.id.msg_notice_bell)
    private TextView bellText;
    @ViewInject(R.id.switch_msg)
    private Switch switchMsg;
    private SharedPreferences bellPreferences;
    /**
     * Created in loadState and reused in onActivityResult; it stays null until loadState has run.
     */
    private SharedPreferences.Editor bellEditor;
    /**
     * Bell label last returned by MsgBellActivity; it is also the default passed to getString, so
     * it is null on first load and the text view keeps its layout value when nothing is stored.
     */
    private String selectedBell = null;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setSlideBack(true);
        setTitle(getResources().getString(R.string.message_prompt));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        clickBellLayout.setOnClickListener(this);
        switchMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveStatus("status", isChecked);
            }
        });
        // Runs after the switch listener is attached, so setChecked here can fire that listener,
        // which only stores the same value again.
        loadState();
    }

    private void loadState() {
        SharedPreferences preferences = getSharedPreferences("switch_msg_notice", MODE_PRIVATE);
        boolean msgNoticeStatus = preferences.getBoolean("status", false);
        if (msgNoticeStatus) {
            switchMsg.setChecked(true);
        } else {
            switchMsg.setChecked(false);
        }
        bellPreferences = getSharedPreferences("msg_bell", MODE_PRIVATE);
        bellEditor = bellPreferences.edit();
        String bellContent = bellPreferences.getString("bell", selectedBell);
        if (bellContent != null) {
            bellText.setText(bellContent);
        }
        if (bellText.getText().toString().equals(getResources().getString(R.string.bell_rattle))) {

        } else if (bellText.getText().toString().equals(getResources().getString(R.string.bell_ding_dong))) {

        } else if (bellText.getText().toString().equals(getResources().getString(R.string.bell_running_water))) {

        }
    }

    private void saveStatus(String key, boolean value) {
        SharedPreferences preferences = getSharedPreferences("switch_msg_notice", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Clears the file before writing so "status" is its only key.
        editor.clear().commit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public void onBackClick(View view) {
        super.onBackClick(view);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.click_bell) {
            // 3005 is the request code matched in onActivityResult.
            startActivityForResult(new Intent(this, MsgBellActivity.class), 3005);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3005:
                selectedBell = data.getStringExtra("content");
                // "text" is what MsgBellActivity returns when it is left without a pick, so the
                // shown and stored label stay as they were.
                if (!selectedBell.equals("text")) {
                    bellText.setText(selectedBell);
                    // Same clear-then-put pattern as saveStatus, so "bell" remains the only key in
                    // the file.
                    bellEditor.clear().commit();
                    bellEditor.putString("bell", selectedBell);
                    bellEditor.commit();
                }
                break;
        }
    }
}
