/*
 * Turns system connectivity changes into the app's own "bro_net_work_open" and
 * "bro_net_work_close" broadcasts through APP.broadcastAction, and logs a label for the network
 * type.
 */
package com.lordalix.help.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivovel.utils.Log;
import com.lordalix.help.APP;

/**
 * 网络变化时广播连接状态
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    /**
     * 接收的网络类型
     */
    private String getConnectionType(int type) {
        String connType = "";
        // The numbers match ConnectivityManager's TYPE_MOBILE (0) and TYPE_WIFI (1); any other
        // type gives an empty label.
        if (type==0){
            connType = "3G网络数据";
        }else if (type==1){
            connType = "WIFI网络";
        }
        return connType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 获得网络连接信息
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                // Open is sent only for an available, connected Wi-Fi or mobile network; a
                // connected network of another type sends nothing.
                if (NetworkInfo.State.CONNECTED == state && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.i("TAG", getConnectionType(info.getType()) + "连上");
                        APP.getApp().broadcastAction("bro_net_work_open");
                    }
                } else {
                    // Every other state, including connecting or connected but unavailable, counts
                    // as closed for any network type.
                    Log.i("TAG", getConnectionType(info.getType()) + "断开");
                    APP.getApp().broadcastAction("bro_net_work_close");
                }
            }
        }
    }
}
