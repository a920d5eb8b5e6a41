/*
 * Checks for a newer app version and lets the user download it. The page stays hidden behind a
 * progress dialog until VersionCheck reports through onResult. A CompleteReceiver for
 * download-complete broadcasts is registered for the activity's lifetime. A new version fills in
 * the version text, wires the upgrade button to start the download, and pops a NewVersionDialog
 * whose right button triggers that same button.
 */
package com.lordalix.help.activity;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.dialog.NewVersionDialog;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.VersionCheck;

/**
 * 版本升级
 */
@ContentView(R.layout.activity_version_upgrade)
public class VersionUpgradeActivity extends BASEActivity implements VersionCheck.UpdateCallback {

    @ViewInject(R.id.current_version)
    private TextView currentVersionText;
    @ViewInject(R.id.newest_vertion)
    private TextView newestVersionText;
    @ViewInject(R.id.go_upgrade)
    private TextView upgradeButton;
    private VersionCheck.CompleteReceiver receiver;
    private ProgressBottomMessageDialog dialog;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setSlideBack(true);

        setTitle(getResources().getString(R.string.version_upgrade));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        findViewById(R.id.main).setVisibility(View.INVISIBLE);
        startVersionCheck();
    }

    /**
     * 开始版本检测
     */
    private void startVersionCheck() {
        // Passes this activity, which implements VersionCheck.UpdateCallback, so the result comes
        // back through onResult.
        VersionCheck.start(this);

        this.receiver = new VersionCheck.CompleteReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);

        dialog = new ProgressBottomMessageDialog(this);
        dialog.setMessage(getResources().getString(R.string.in_check_version_upgrade));
        dialog.show();
        // The dialog cannot be dismissed by touch; only onResult or onDestroy closes it.
        dialog.setCanceledOnTouchOutside(false);

        currentVersionText.setText("v" + VersionCheck.getVersionName());
    }

    /**
     * 版本检测完成回调.
     */
    @Override
    public void onResult(final VersionCheck.UpdateInfo info, VersionCheck.CheckResult result) {
        // onDestroy nulls the dialog, so a result arriving after destruction is ignored.
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        findViewById(R.id.main).setVisibility(View.VISIBLE);
        switch (result) {
            case NEW_VER:

                newestVersionText.setText(info.getVersion());
                upgradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VersionCheck.downloadApk(info.getUrl(), info.getFileName());
                        showToast(getResources().getString(R.string.start_download_version));
                        // Disabling the button after the first tap stops a second download of the
                        // same file from this screen.
                        view.setEnabled(false);
                    }
                });
                // 新版本提示: "升级" 同 "去升级"
                final NewVersionDialog newVersionDialog = new NewVersionDialog(this, info);
                newVersionDialog.setOnRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newVersionDialog.dismiss();
                        // Clicking the upgrade button reuses its listener, so both paths start the
                        // download the same way.
                        upgradeButton.performClick();
                    }
                });
                newVersionDialog.show();
                return;
            case NOT_NEW:

                upgradeButton.setVisibility(View.GONE);
                newestVersionText.setText(info.getMessage());
                return;
        }

        // Any result other than NEW_VER or NOT_NEW falls through to the failure text with the
        // upgrade button hidden.
        upgradeButton.setVisibility(View.GONE);
        newestVersionText.setText(getResources().getString(R.string.check_version_failure));
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        // Pairs with registerReceiver in startVersionCheck, ending download-complete delivery to
        // this screen.
        unregisterReceiver(receiver);
    }
}
