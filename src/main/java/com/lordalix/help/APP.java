/*
 * Application class that sets itself up at launch and links push, chat and location to the rest of
 * the app. In onCreate it stores itself as a static singleton, opens two preference files,
 * initialises JPush and RongIM, registers a user-info provider and starts AMap location updates.
 * When RongIM lacks a user, the provider starts an asynchronous server fetch through getUserInfo;
 * that fetch later refreshes RongIM's cache and broadcasts a change action. reconnect installs the
 * message listener and connects with the token held in UserSession. The static listeners reach the
 * instance through getApp, so they depend on onCreate having set it.
 */
package com.lordalix.help;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.mivovel.app.BaseApplication;
import com.mivovel.utils.Log;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;
import com.lordalix.help.bean.UserInfo;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.UserSession;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 应用: 启动时初始化推送, 融云和定位
 */
public class APP extends BaseApplication {
    /**
     * Set in onCreate; the static provider and listener below call methods on it without a null
     * check.
     */
    private static APP app;
    /** 消息通知开关, "status" */
    public static SharedPreferences switchNoticePrefs;
    /** 消息铃声, "bell" */
    public static SharedPreferences msgBellPrefs;

    private AMapLocationClient locationClient;

    /**
     * 融云取不到缓存的用户信息时调用: 向服务器拉取, 拉到后刷新融云缓存
     */
    private static RongIM.UserInfoProvider userInfoProvider = new RongIM.UserInfoProvider() {
        @Override
        public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
            getApp().getUserInfo(userId);
            // Returns nothing at once, so RongIM has no name yet; name and avatar arrive later
            // through refreshUserInfoCache in getUserInfo.
            return null;
        }
    };

    /**
     * 融云收到消息: 广播给页面 ("bro_message", 消息在 "intent_data"), 并响消息铃声 (SoundReceiver)
     */
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            getApp().sendBroadcastMessage(new Intent().putExtra("intent_data", message), "bro_message");
            // The sound trigger is a plain system broadcast, unlike the page message above, which
            // goes through sendBroadcastMessage.
            getApp().sendBroadcast(new Intent("broadcast_sound"));
            return false;
        }
    };

    public static APP getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getApp works for the provider and listener
        // registered below.
        app = this;
        switchNoticePrefs = getSharedPreferences("switch_msg_notice", MODE_PRIVATE);
        msgBellPrefs = getSharedPreferences("msg_bell", MODE_PRIVATE);
        // 推送
        JPushInterface.init(this);
        // 融云
        RongIM.init(this);
        // The true flag asks RongIM to cache what the provider returns; because the provider
        // returns null, names appear only after refreshUserInfoCache.
        RongIM.setUserInfoProvider(userInfoProvider, true);
        // 定位
        startLocation();
    }

    @Override
    public AppConfig getAppConfig(AppConfig config) {
        config.setUseCountrys(true); // 城市选择 (CityDialog) 用的国家和地区数据, 启动时在后台读入
        return config;
    }

    /**
     * 定位, 位置存到 UserSession
     */
    private void startLocation() {
        // Location starts at launch whether or not anyone is logged in; each successful fix
        // replaces the one held in UserSession.
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Error code 0 marks a successful AMap fix; null or failed results are dropped and
                // the previous location stays.
                if (location != null && location.getErrorCode() == 0) {
                    UserSession.getInstance().setMapLocation(location);
                }
            }
        });
        locationClient.startLocation();
    }

    public static RongIM.UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    /**
     * 拉取用户资料, 刷新融云的用户信息缓存并广播用户信息已变
     */
    public void getUserInfo(final String userId) {
        // GET request that sends the wanted user's id as the "friendId" parameter.
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/user/seeFriendInfo");
        params.addBodyParameter("friendId", userId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RequestHelper.request(result, UserInfo.class, new RequestHelper.ResultCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo info) {
                        // A response without data leaves the cache unchanged and sends no
                        // broadcast.
                        if (info.getData() == null) return;
                        String image = info.getData().getUser_image();
                        // A missing image is passed as an empty string, so Uri.parse is never
                        // given null and the name is still cached.
                        RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(userId,
                                info.getData().getUser_name(), Uri.parse(image == null ? "" : image)));
                        broadcastAction("bro_message_user_info_change");
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; the user stays without a name until RongIM asks the
                // provider again.
                Log.d("getUserInfo " + userId + ": " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 连接融云, 用当前用户的 token
     */
    public static void reconnect() {
        // Failures of the connection are only logged in the callbacks below; nothing retries.
        String token = UserSession.getInstance().getToken();
        // The listener is set before connecting, so messages arriving once the connection opens
        // reach the pages.
        RongIM.setOnReceiveMessageListener(receiveMessageListener);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.d("融云 token 无效");
            }

            @Override
            public void onSuccess(String userId) {
                Log.d("融云连接成功 " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("融云连接失败 " + errorCode);
            }
        });
    }

    /**
     * 断开融云
     */
    public static void disconnectRongIM() {
        // The null check lets this run even when RongIM has no instance.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect();
        }
    }

    /**
     * 向页面发送消息, 页面在 onBroadcastMessage 中按 action 收到
     */
    public void broadcastAction(String action) {
        sendBroadcastMessage(action);
    }
}
