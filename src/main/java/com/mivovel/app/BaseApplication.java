/*
 * Application base that sets up FUtils with a subclass-provided AppConfig and registers one
 * broadcast receiver for in-app messages. Messages go out on a single fixed action and carry a
 * "filter" extra. The receiver hands the filter to onBroadcastMessage, so subclasses override that
 * one method and tell messages apart by the filter.
 */
package com.mivovel.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mivovel.FUtils;

public abstract class BaseApplication extends Application {
	
	/**
	 * Used as the filter when sendBroadcastMessage gets null.
	 */
	public static final String RECEIVER_DEFAULT_FILTER="default:futils:receiver";
	/**
	 * The one action that the receiver listens for and every message is sent with.
	 */
	private static final String mReceiverFilter=FUtils.class.getName()+".Receiver";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The subclass fills in the fresh AppConfig during onCreate, before FUtils.init receives
		// it.
		FUtils.init(this,getAppConfig(new AppConfig()));
		// 注册广播接收者
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The RECEIVER_NOT_EXPORTED flag exists from API 33 and keeps other apps' broadcasts
			// from reaching this receiver. Older versions use the two-argument call.
			registerReceiver(new MassageBroadcast(),new IntentFilter(mReceiverFilter),Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new MassageBroadcast(),new IntentFilter(mReceiverFilter));
		}
	}
	
	private static void release(){
		FUtils.release();
	}
	
	public abstract AppConfig getAppConfig(AppConfig config);

    @Deprecated
	@Override
	public void sendBroadcast(Intent intent) {
		super.sendBroadcast(intent);
	}
	
	@Deprecated
	@Override
	public void sendBroadcast(Intent intent, String receiverPermission) {
		super.sendBroadcast(intent, receiverPermission);
	}
     
	// 发送消息
	public void sendBroadcastMessage(String receiverFilter) {
		sendBroadcastMessage(new Intent(),receiverFilter);
	}
		
	/**
	 * Overwrites the intent's action and "filter" extra, so any action already set on the intent
	 * is lost.
	 */
	public void sendBroadcastMessage(Intent intent,String receiverFilter) {
		if (receiverFilter==null) {
			receiverFilter=RECEIVER_DEFAULT_FILTER;
		}
		intent.putExtra("filter", receiverFilter);
		intent.setAction(mReceiverFilter);
		sendBroadcast(intent);
	}
		
	public void onBroadcastMessage(Context context,Intent intent,String receiverFilter) {}
	
	private class MassageBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns null if the sender did not set the extra.
			String receiverFilter=intent.getStringExtra("filter");
			onBroadcastMessage(context, intent, receiverFilter);
		}
	}
	
	public static class AppConfig{
		private boolean isUseMimeType;
		private boolean isUseCountrys;
		
		public boolean isUseCountrys() {
			return isUseCountrys;
		}
		public void setUseCountrys(boolean isUseCountrys) {
			this.isUseCountrys = isUseCountrys;
		}
		public boolean isUseMimeType() {
			return isUseMimeType;
		}
		public void setUseMimeType(boolean isUseMimeType) {
			this.isUseMimeType = isUseMimeType;
		}
	}
}
