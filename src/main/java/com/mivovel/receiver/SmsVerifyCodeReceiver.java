/*
 * Watches the SMS provider and, on each change, reads the newest unread inbox message from the
 * given number, pulls a six-digit code out of its body and hands it to onVerifyCode.
 * registerContent starts receiving changes and unregisterContent stops them, both through the
 * Activity passed in.
 */
package com.mivovel.receiver;

import android.app.Activity;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SmsVerifyCodeReceiver extends ContentObserver {
	
	private Cursor cursor = null;
	private String phone;
	private Activity content;
	private String lastId; // _id of the message whose code was passed on last

	public SmsVerifyCodeReceiver(Activity content,String phone) {
		// new Handler() binds to the looper of the constructing thread, so this must be built on a
		// thread with a looper, and onChange runs there.
		super(new Handler());
		this.content = content;
		this.phone = phone;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Uri uri = Uri.parse("content://sms/inbox");
		// Only rows from this exact address with read = 0 come back, newest first, and only the
		// first row is examined.
		cursor = content.managedQuery(uri, 
				new String[] { "_id", "address", "read", "body" },
				" address=? and read=?", new String[] { phone, "0" }, "_id desc");
		
		if (cursor != null && cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("read", "1");
			cursor.moveToNext();
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			int smsbodyColumn = cursor.getColumnIndex("body");
			String smsBody = cursor.getString(smsbodyColumn);
			String dynamicPassword = getDynamicPassword(smsBody);
			// The message is left unread in the inbox; its code is passed on once.
			if (!TextUtils.isEmpty(dynamicPassword) && !id.equals(lastId)) {
				lastId = id;
				onVerifyCode(dynamicPassword);
			}
		}
		// managedQuery leaves the cursor to the Activity; it is closed here only below API 14.
		if(cursor != null && Build.VERSION.SDK_INT < 14){
			cursor.close();
		}
	}

	/**
	 * 从短信里面获取验证码
	 * @param patternContent
	 * @return
	 */
	public String getDynamicPassword(String patternContent) {

		// Matches exactly six digits not touching other digits, the last such run wins and ""
		// comes back when none exists; "Code 123456, valid 5 min" gives 123456, while 1234567 does
		// not match.
		Pattern pattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
		Matcher matcher = pattern.matcher(patternContent);
		String dynamicPassWord = "";
		while (matcher.find())
			dynamicPassWord = matcher.group();
		return dynamicPassWord;
	}
	
	public void registerContent(){
		content.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true,this);  
	}
	
	public void unregisterContent(){
		content.getContentResolver().unregisterContentObserver(this);
	}
	
	/**
	 * 监听到验证码后
	 * @param verifyCode 验证码
	 */
	protected abstract void onVerifyCode(String verifyCode);
}
