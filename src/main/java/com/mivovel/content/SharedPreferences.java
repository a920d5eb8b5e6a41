/*
 * Wraps one Android preferences file, named by the caller or "settings" by default, behind typed
 * save and read overloads. Constructors chain down to the (Context, name) one, which takes the
 * BaseData context when none is given and opens the file once. Every save goes through the single
 * editor kept from construction and commits at once, and each read returns the caller's default
 * when the key is absent.
 */
package com.mivovel.content;

import android.content.Context;

import com.mivovel.bean.BaseData;

/**
 *数据持久化类
 *
 */
public class SharedPreferences {
	private String fileName;
	private android.content.SharedPreferences mSharedPreferences;
	private android.content.SharedPreferences.Editor mEditor;

	public SharedPreferences() {
		this("settings");
	}

	public SharedPreferences(String fileName) {
		this(null, fileName);
	}

	/**
	 * A null context is allowed here and replaced by the BaseData context, so BaseData must
	 * already hold a context before any of the shorter constructors run.
	 */
	public SharedPreferences(Context mContext, String fileName) {
		if (mContext == null) {
			mContext = BaseData.get().getContext();
		}
		this.fileName = fileName;
		mSharedPreferences = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		// The editor is committed once with no pending changes before any save is made.
		mEditor.commit();
	}

	public String getFileName() {
		return fileName;
	}

	public void saveData(String key, int value) {
		mEditor.putInt(key, value);
		// commit writes synchronously and blocks the calling thread, so each saveData call costs a
		// disk write; the other overloads repeat this pattern.
		mEditor.commit();
	}

	public void saveData(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public void saveData(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public void saveData(String key, float value) {
		mEditor.putFloat(key, value);
		mEditor.commit();
	}

	public void saveData(String key, long value) {
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public int readData(String key, int defaultValue) {
		return mSharedPreferences.getInt(key, defaultValue);
	}

	public String readData(String key, String defaultValue) {
		return mSharedPreferences.getString(key, defaultValue);
	}

	public boolean readData(String key, boolean defaultValue) {
		return mSharedPreferences.getBoolean(key, defaultValue);
	}

	public float readData(String key, float defaultValue) {
		return mSharedPreferences.getFloat(key, defaultValue);
	}

	public long readData(String key, long defaultValue) {
		return mSharedPreferences.getLong(key, defaultValue);
	}
}
