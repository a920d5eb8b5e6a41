/*
 * Shows a server-supplied splash image, restores a saved login where it can, loads category labels
 * and the home list, then opens the main screen or the guide screen. Control moves through request
 * tags: the "splashimage" reply (or its completion without success) calls startSplashFlow.
 * checkLoginAndLoad then sends either "label" or "home". Every "label" outcome leads to "home",
 * and every "home" outcome leads to navigateAfterSplash. startTimeMillis, set in checkLoginAndLoad
 * and read in navigateAfterSplash, keeps the splash on screen for at least minSplashDuration.
 */
package com.lordalix.help.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.mivovel.content.SharedPreferences;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.APP;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.bean.SplashImage;
import com.lordalix.help.bean.UserLabel;
import com.lordalix.help.config.ApiConfig;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.QuietLoginTask;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;

/**
 * 启动页面
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends BASEActivity {

    /**
     * Milliseconds the splash stays up at least. It is counted from checkLoginAndLoad, so time
     * spent fetching the splash image is not included; e.g. a home reply 700 ms after the login
     * check waits another 1300 ms.
     */
    private final long minSplashDuration = 2000;

    @ViewInject(R.id.image_splash)
    private ImageView splashImage;
    private ImageView imageView;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);

        setTranslucentStatus();
        hideStateBar();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The splash image request gates the whole flow: startSplashFlow runs once its reply is
        // parsed or fails to parse, or from onHttpComplete when no success came, so the login
        // check only starts once this request settles.
        httpGet(new RequestParams(ApiConfig.getInstance().START_IMAGE_URL), "splashimage", false, true);
    }

    private void startSplashFlow() {
        checkLoginAndLoad();
    }

    /**
     * Written only in checkLoginAndLoad. navigateAfterSplash measures from it, so the login check
     * must run before any "home" reply is handled.
     */
    private long startTimeMillis; //记录闪屏启动时间点.

    /**
     * Saved phone and password are tried first, then the saved openId. A session found skips the
     * label request and goes straight to the home list while QuietLoginTask runs on another
     * thread; no session means labels are fetched first.
     */
    private void checkLoginAndLoad() {
        startTimeMillis = System.currentTimeMillis();

        SharedPreferences sp = new SharedPreferences();
        String phone = sp.readData("phone", "");
        String psd = sp.readData("psw", "");

        UserSession userSession = SessionManager.getInstance().loadByCredentials(phone, psd);

        // readData returns "" for missing keys, so a user who never saved credentials still gets
        // the openId lookup.
        if (userSession == null) {
            String openId = sp.readData("openId", "");
            userSession = SessionManager.getInstance().loadByKey(openId);
        }

        if (userSession != null) {
            APP.reconnect();

            Utils.multiThreadAsyncTask(new QuietLoginTask());

            fetchHomeList();//拉取首页列表.

        } else if (phone.equals("") || psd.equals("")) fetchLabels();//拉取分类标签.
        else {
            // Credentials were stored but gave no session, so the user is asked to log in again.
            // The saved password is blanked, so the next launch takes the empty-credentials branch
            // without this toast.
            showToast(getString(R.string.again_login_account));
            sp.saveData("psw", "");
            fetchLabels();//拉取分类标签.
        }
    }

    /**
     * 拉取分类标签.
     */
    private void fetchLabels() {
        RequestParams params = new RequestParams(ApiConfig.getInstance().LABELS_URL);
        // Labels may come from cache for 8 * 60 * 60 * 1000 = 28,800,000 ms (8 hours); the
        // connection gives up after 6 s.
        params.setCacheMaxAge(8 * 60 * 60 * 1000L);
        params.setConnectTimeout(6 * 1000);
        // Tagged "label": success, a bad parse and a network error all end in fetchHomeList, so a
        // label failure never holds the splash.
        httpGet(params, "label", false, false);
    }

    /**
     * ============================================================= 网络请求成功回调. =============================================================
     */
    @Override
    public void onHttpSuccess(BaseResult data, final String type, boolean offline) {
        super.onHttpSuccess(data, type, offline);
        // The type string is the tag passed to httpGet or httpPost, which ties each reply to its
        // request.
        switch (type) {
            case "label":

                RequestHelper.request(data.getResult(), UserLabel.class, new RequestHelper.ResultCallback<UserLabel>() {
                    @Override
                    public void onSuccess(UserLabel result) {
                        // Labels are stored before fetchHomeList, which reads the default label
                        // from this stored set.
                        UserSession.setAllLabels(result);

                        fetchHomeList();//拉取首页列表
                    }

                    // A reply that does not parse goes on as a failed label request does.
                    @Override
                    public void onFail() {
                        fetchHomeList();
                    }
                });

                break;
            case "splashimage":

                RequestHelper.request(data.getResult(), SplashImage.class, new RequestHelper.ResultCallback<SplashImage>() {
                    @Override
                    public void onSuccess(final SplashImage result) {
                        // Only the first entry's start_image is shown; a null or empty list uses
                        // the default drawable instead.
                        if (result.getData() != null && !result.getData().isEmpty()) {
                            ImageUtils.get().display(splashImage, result.getData().get(0).getStart_image());
                        } else {
                            splashImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default_splash));
                        }
                        startSplashFlow();
                    }

                    // A reply that does not parse shows the default background, as onHttpComplete
                    // does when no success came.
                    @Override
                    public void onFail() {
                        splashImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default_splash));
                        startSplashFlow();
                    }
                });

                break;
            case "home":

                RequestHelper.request(data.getResult(), HomeData.class, new RequestHelper.ResultCallback<HomeData>() {
                    @Override
                    public void onSuccess(HomeData result) {

                        // The parsed data travels to MainActivity as the "intent_data" extra.
                        navigateAfterSplash(result);
                    }

                    @Override
                    public void onFail() {
                        // A reply that does not parse still leaves the splash, with no home data
                        // attached.
                        navigateAfterSplash((HomeData) null);
                    }
                });

                break;
        }
    }

    /**
     * ============================================================= 拉取首页列表. =============================================================
     */
    public void fetchHomeList() {
        // POSTs type=1, sort=1, the user's location and the default label id; userId is added only
        // when logged in. It is reached from the logged-in branch and from every outcome of the
        // label request.
        final RequestParams params = new RequestParams(ApiConfig.getInstance().HOME_LIST_URL);
        params.addBodyParameter("type", String.valueOf(1));
        if (SessionManager.getInstance().isLoggedIn()) params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        params.addBodyParameter("sort", String.valueOf(1));
        params.addBodyParameter("userSite", UserSession.getInstance().getLngLatString());
        params.addBodyParameter("label", UserSession.getInstance().getAllLabels().getDefaultLabel().getLabelType_id());

        // Unlike the labels, the home list is never served from cache, so each launch gets fresh
        // data.
        params.notUseCache();
        params.setConnectTimeout(6 * 1000);
        httpPost(params, "home", false, false);
    }

    /**
     * 网络请求失败回调.
     */
    @Override
    public void onHttpError(Throwable ex, boolean isOnCallback, String type, boolean gone) {
        super.onHttpError(ex, isOnCallback, type, gone);

        // Only label and home errors are handled here; a failed splash image is handled in
        // onHttpComplete.
        switch (type) {
            case "label":

                fetchHomeList();//拉取首页列表
                break;
            case "home":

                // A failed home request still navigates, so the user is never left on the splash.
                navigateAfterSplash((HomeData) null);
                break;
        }
    }

    @Override
    public void onHttpComplete(String type, Throwable ex, NetworkInterface.HttpCompleteType httpType, boolean isOnCallback, boolean isStateError) {
        super.onHttpComplete(type, ex, httpType, isOnCallback, isStateError);

        switch (type) {
            case "splashimage":

                if (!isOnCallback) {
                    splashImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default_splash));
                    startSplashFlow();
                }

                break;
        }
    }

    //=============================================================延迟页面跳转=========================================
    public void navigateAfterSplash(HomeData data) {
        // Worked numbers: 2500 ms elapsed is over 2000, so delay 0; 800 ms elapsed waits 2000 -
        // 800 = 1200 ms. Exactly 2000 takes the else branch with delay 0.
        long currentTimeMillis = System.currentTimeMillis();
        long duration = (currentTimeMillis - startTimeMillis);
        if (duration > minSplashDuration) {
            launchHomeAfterDelay(data, 0);
        } else {
            launchHomeAfterDelay(data, minSplashDuration - duration);
        }
    }

    public void launchHomeAfterDelay(final HomeData data, long delay) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // "check_status" in the "settings" file reads false when never written, so a first
                // launch opens GuideActivity without the home data. Only true opens MainActivity
                // with it.
                android.content.SharedPreferences is_yindao = getSharedPreferences("settings", Context.MODE_PRIVATE);
                boolean isfirst = is_yindao.getBoolean("check_status", false);
                if (isfirst) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("intent_data", data);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                }
                // Leaves the splash through onBackPressed once the next screen has been started.
                onBackPressed();
            }
        }, delay);
    }

    /**
     * -------------------------以下是极光推送的onResume和onPause-------------------------------------
     */
    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }
}
