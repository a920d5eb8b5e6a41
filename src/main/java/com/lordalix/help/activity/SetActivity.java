/*
 * Runs the settings screen. It opens password, about, upgrade, task clock and message notice
 * screens, and it also clears the on-device cache, logs out and keeps a location on/off switch.
 * Clicks from every listed view come to onClick, which either builds an intent or acts directly.
 * The items that need an account send a logged-out user to LoginActivity instead. The cache size
 * is measured on a worker thread and posted back to the label. The location switch state is read
 * from and written to the "switch_location_share" preferences under the key "status".
 */
package com.lordalix.help.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.mivovel.bean.Path;
import com.mivovel.io.IOUtils;
import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.dialog.MenuDialog;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.support.BASEActivity;

import java.io.File;

@ContentView(R.layout.activity_set)
public class SetActivity extends BASEActivity {

    @ViewInject(R.id.change_account_pwd)
    private TextView changePwdView;
    @ViewInject(R.id.about_us)
    private TextView aboutUsView;
    @ViewInject(R.id.version_upgrade)
    private TextView versionUpgradeView;
    @ViewInject(R.id.clear_the_cache)
    private LinearLayout clearCacheLayout;
    @ViewInject(R.id.task_clock)
    private TextView taskClockView;
    @ViewInject(R.id.msg_notice)
    private TextView msgNoticeView;
    @ViewInject(R.id.switch_location)
    private Switch locationSwitch;
    @ViewInject(R.id.cache_size)
    private TextView cacheSizeView;
    @ViewInject(R.id.login_out)
    private TextView loginOutView;

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        super.onViewCreated(bundle);
        setTitle(getResources().getString(R.string.set));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        // Each of these views reports its clicks to this activity's onClick, which tells them
        // apart by view id.
        changePwdView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        versionUpgradeView.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        taskClockView.setOnClickListener(this);
        msgNoticeView.setOnClickListener(this);
        loginOutView.setOnClickListener(this);
        // Starts the background size measurement; the label is filled in later by a posted
        // runnable.
        calculateCacheSize();
        // The saved state is restored before the change listener is attached, so restoring it does
        // not trigger a save of the same value.
        loadLocationSwitchState();
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                saveSwitchState("status", isChecked);
            }
        });
    }

    private void loadLocationSwitchState() {
        SharedPreferences sp = getSharedPreferences("switch_location_share", Context.MODE_PRIVATE);
        // With nothing saved yet, the switch starts off.
        boolean status = sp.getBoolean("status", false);
        if (status) {
            locationSwitch.setChecked(true);
        } else {
            locationSwitch.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null for the cache and logout cases, which act without opening another screen, so
        // the final startActivity is skipped for them.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.change_account_pwd:
                // A logged-out user is sent to the login screen, and the return skips the shared
                // startActivity below.
                if (SessionManager.getInstance().isLoggedIn()) {
                    intent = new Intent(this, ChangePwdActivity.class);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                break;
            case R.id.about_us:
                intent = new Intent(this, AboutUsActivity.class);
                break;
            case R.id.version_upgrade:
                intent = new Intent(this, VersionUpgradeActivity.class);
                break;
            case R.id.clear_the_cache:
                showClearCacheDialog();
                break;
            case R.id.login_out://退出登录
                // Ends the session through SessionManager, then leaves the settings screen.
                SessionManager.getInstance().logout(this);
                onBackPressed();
                break;
            case R.id.task_clock:
                if (SessionManager.getInstance().isLoggedIn()) {
                    intent = new Intent(this, TaskClockActivity.class);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                break;
            case R.id.msg_notice:
                if (SessionManager.getInstance().isLoggedIn()) {
                    intent = new Intent(this, MsgNoticeActivity.class);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 保存位置开关状态
     */
    private void saveSwitchState(String s, boolean status) {
        SharedPreferences.Editor editor = getSharedPreferences("switch_location_share", Context.MODE_PRIVATE).edit();
        // The whole preference file is cleared and committed before the flag is written, so the
        // file only ever holds this one switch value.
        editor.clear().commit();
        editor.putBoolean(s, status);
        // commit writes synchronously, so the new state is on disk before the next read in
        // loadLocationSwitchState.
        editor.commit();
    }

    /**
     * 清除缓存
     */
    private void showClearCacheDialog() {
        final MenuDialog menuDialog = new MenuDialog(this, getResources().getString(R.string.menu_sure));
        menuDialog.setTitle(getResources().getString(R.string.clear_cache));
        menuDialog.show();
        menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are matched by their label text, so only the confirm entry clears the
                // cache.
                if (menuDialog.getMenuItem(i).equals(getResources().getString(R.string.menu_sure))) {
                    clearCache();
                }
            }
        });
    }

    private void calculateCacheSize() {
        // Measuring the cache directory touches the file system, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final String cacheSize = IOUtils.get().
                            formetFileSize(IOUtils.getFileOrDirSize(new File(Path.get().SDCARD_DATA_CACHE)));

                    // The view is only updated through postRunnable, because the result is
                    // produced on the worker thread.
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            cacheSizeView.setText(cacheSize);
                        }
                    });
                } catch (Exception e) {
                    // On any failure the error is printed and the size label keeps its previous
                    // text.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void clearCache() {
        // 清除缓存
        cacheSizeView.setText("0B");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOUtils.get().deleteFileOrDir(new File(Path.get().SDCARD_DATA_CACHE));
            }
        }).start();

    }
}
