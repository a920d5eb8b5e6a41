/*
 * Runs the settings screen as it is opened from the main menu, using the ProfileScreens helpers
 * open, openFromMenu, text, clickMenuItem, waitVisible and toast. The first test writes a
 * 2048-byte file into the cache directory and expects the size label to read 2K. It then clears
 * the cache through the confirm dialog and waits until the directory is empty. Next it checks the
 * about-us text, and checks that the version screen offers 1.1 and that accepting queues exactly
 * one download. The second test sets the installed versionName to 1.1, so the same check reports
 * the app as current and hides the upgrade button.
 */
package com.lordalix.help.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.dialog.NewVersionDialog;
import com.mivovel.bean.Path;
import com.mivovel.io.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24: settings from the main menu: the cache size and clearing it, about us with the server's
 * text, and a version check that offers the server's newer version; against the same version it
 * says the app is current.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends ProfileScreens {

    @Test
    public void cacheAboutUsAndNewVersion() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // The cache directory named by Path. A file written here makes the size label non-zero.
        final File cache = new File(Path.get().SDCARD_DATA_CACHE);
        FileOutputStream cached = new FileOutputStream(new File(cache, "answer")); // as a cached answer
        // 2048 zero bytes, which the label shows as 2K (2048 / 1024 = 2).
        cached.write(new byte[2048]);
        cached.close();
        final SetActivity set = open(SetActivity.class, openFromMenu(main, 2));
        // The size is filled in after the screen opens, so the test waits until the label has any
        // text.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(set, R.id.cache_size).isEmpty();
            }
        }));
        assertEquals("2K", text(set, R.id.cache_size));
        set.findViewById(R.id.clear_the_cache).performClick();
        clickMenuItem(ShadowDialog.getLatestDialog(), 0); // 确定
        // The label is checked at once after the confirm click. The emptying of the directory is
        // waited for separately below.
        assertEquals("0B", text(set, R.id.cache_size));
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IOUtils.getFileOrDirSize(cache) == 0;
            }
        }));

        set.findViewById(R.id.about_us).performClick();
        // The next started intent comes from the settings screen's shadow and is built into the
        // about screen.
        AboutUsActivity about = open(AboutUsActivity.class, shadowOf(set).getNextStartedActivity());
        waitVisible(about);
        assertEquals("帮帮：发布有偿求助，附近的人接单帮忙。", text(about, R.id.company_introduction));

        set.findViewById(R.id.version_upgrade).performClick();
        VersionUpgradeActivity upgrade = open(VersionUpgradeActivity.class, shadowOf(set).getNextStartedActivity());
        waitVisible(upgrade);
        assertEquals("1.1", text(upgrade, R.id.newest_vertion));
        // When the server has a newer version, the screen shows a NewVersionDialog; its right
        // button accepts the upgrade.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof NewVersionDialog && offer.isShowing());
        ((NewVersionDialog) offer).getBtnRight().performClick(); // 升级
        DownloadManager downloads = (DownloadManager) upgrade.getSystemService(Context.DOWNLOAD_SERVICE);
        // Accepting must hand exactly one request to the shadow DownloadManager, for the server's
        // APK address.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://cdn.example/apk/help-1.1.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("开始下载新版本", toast(upgrade));
    }

    @Test
    public void sameVersionIsCurrent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the installed package's versionName to the same 1.1 the server reports, so no
        // upgrade is offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        VersionUpgradeActivity upgrade = open(VersionUpgradeActivity.class, null);
        waitVisible(upgrade);
        assertEquals("当前已是最新版本", text(upgrade, R.id.newest_vertion));
        assertEquals(View.GONE, upgrade.findViewById(R.id.go_upgrade).getVisibility());
    }
}
