/*
 * Lets the user pick one of three reminder bells and returns the choice to the caller. The pick is
 * stored as a single true flag in the "bell" preferences, which restoreBellChoice reads to
 * pre-check the matching button when the screen opens. Picking a button saves it, returns its
 * display name as the "content" extra with RESULT_OK and closes at once. Leaving by the back
 * button or key returns "content" = "text" instead.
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
public class RemindBellActivity extends BASEActivity {
    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;
    /**
     * Display name of the last chosen bell; null until a bell is picked.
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
        setTitle(getResources().getString(R.string.the_bell));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        // The choice is restored before the listener is attached. In the other order, check()
        // would fire onCheckedChanged, and the screen would save and close as soon as it opened.
        restoreBellChoice();
        setupListeners();
    }

    private void setupListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three cases, such as -1 from a cleared group, saves nothing
                // and returns the previous selectedBell, which may be null.
                switch (checkedId) {
                    case R.id.bell_1:
                        saveBellSetting("bell_1", true);
                        selectedBell = getResources().getString(R.string.bell_rattle);
                        break;
                    case R.id.bell_2:
                        saveBellSetting("bell_2", true);
                        selectedBell = getResources().getString(R.string.bell_ding_dong);
                        break;
                    case R.id.bell_3:
                        saveBellSetting("bell_3", true);
                        selectedBell = getResources().getString(R.string.bell_running_water);
                        break;
                }
                Intent intent = new Intent();
                intent.putExtra("content", selectedBell);
                setResult(RESULT_OK, intent);
                onBackPressed();
                animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
            }
        });
    }

    // Keeps only the chosen bell in the preferences
    private void saveBellSetting(String bellName, boolean bellSetting) {
        // The first commit empties the file before the new key is written, so picking bell_2 after
        // bell_1 leaves only bell_2 = true; commit writes synchronously.
        SharedPreferences.Editor editor = getSharedPreferences("bell", MODE_PRIVATE).edit();
        editor.clear().commit();
        editor.putBoolean(bellName, bellSetting);
        editor.commit();
    }

    /**
     * Tests bell_1, bell_2 and bell_3 in that order and checks the first one that is true; with no
     * saved choice, nothing is checked.
     */
    private void restoreBellChoice() {
        SharedPreferences bellPrefs = getSharedPreferences("bell", MODE_PRIVATE);
        boolean isBell1 = bellPrefs.getBoolean("bell_1", false);
        boolean isBell2 = bellPrefs.getBoolean("bell_2", false);
        boolean isBell3 = bellPrefs.getBoolean("bell_3", false);
        if (isBell1 == true) {
            radioGroup.check(R.id.bell_1);
        } else if (isBell2 == true) {
            radioGroup.check(R.id.bell_2);
        } else if (isBell3 == true) {
            radioGroup.check(R.id.bell_3);
        }
    }

    /**
     * Returns "text" as content with RESULT_OK rather than a bell name, and sets the slide
     * animation before the base back handling.
     */
    @Override
    public void onBackClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("content", "text");
        setResult(RESULT_OK, intent);

        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
        super.onBackClick(v);
    }

    /**
     * Only the back key is intercepted; it returns the same "text" result as onBackClick and
     * consumes the event by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
