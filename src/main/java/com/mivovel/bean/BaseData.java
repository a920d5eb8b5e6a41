/*
 * Lazily created process-wide holder of the Context, Resources, display metrics, a shared Toast
 * and a LayoutInflater. init must run before the getters, because until then every field is null.
 * release clears the fields and drops the instance, so the next get returns a new instance that
 * needs init again. It also builds DbManager instances from one configuration path that enables
 * write-ahead logging on open.
 */
package com.mivovel.bean;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivovel.widget.Toast;
import com.mivovel.xutils.DbManager;
import com.mivovel.xutils.x;

import java.io.File;

public class BaseData {
	
	private Context mContent;
	private Resources mResources;
	private LayoutInflater mInflater;
	private DisplayMetrics mDisplayMetrics;
	private static BaseData mBaseData;
	private Toast mToast;
	
	private BaseData() {}
	
	public static BaseData get() {
		if (mBaseData == null) {
			// Double-checked locking, so only the first callers contend for the lock.
			synchronized (BaseData.class) {
				if (mBaseData == null) 
					mBaseData = new BaseData();
			}
		}
		return mBaseData;
	}
	
	public synchronized void init(Context content){
		this.mContent = content;
		this.mResources = mContent.getResources();
		this.mDisplayMetrics=mResources.getDisplayMetrics();
		this.mToast=new Toast(mContent);
		this.mInflater = LayoutInflater.from(mContent);
	}
		
	/**
	 * After this call, references held from earlier get calls still point at the cleared instance.
	 */
	public static synchronized void release(){
		if (mBaseData!=null) {
			mBaseData.mToast=null;
			mBaseData.mDisplayMetrics=null;
			mBaseData.mInflater=null;
			mBaseData.mResources=null;
			mBaseData.mContent=null;
			mBaseData=null;
		}
	}

	public Context getContext(){
		return this.mContent;
	}
	
	public DisplayMetrics getDisplayMetrics() {
		return mDisplayMetrics;
	}
	
	public int getScreenWidth(){
		return mDisplayMetrics.widthPixels;
	}
	
	public int getScreenHeight(){
		return mDisplayMetrics.heightPixels;
	}
	
	public DbManager getDbManager(@NonNull String dbName) {
		return getDbManager(null, dbName, 0, null);
	}
	
	public DbManager getDbManager(File dbDir,@NonNull String dbName) {
		return getDbManager(dbDir, dbName, 0, null);
	}

	public DbManager getDbManager(File dbDir,@NonNull String dbName, int dbVersion) {
		return getDbManager(dbDir, dbName, dbVersion, null);
	}
	
	/**
	 * A null dbDir leaves the DaoConfig's default directory. The shorter overloads pass version 0
	 * and no upgrade listener.
	 */
	public DbManager getDbManager(File dbDir,@NonNull String dbName, int dbVersion, DbManager.DbUpgradeListener upgradeListener) {
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
		daoConfig.setDbName(dbName);
		if (dbDir != null) 
			daoConfig.setDbDir(dbDir);
		daoConfig.setDbOpenListener(new DbManager.DbOpenListener() {
			@Override
			public void onDbOpened(DbManager db) {
				// Turns on write-ahead logging each time the database opens.
				db.getDatabase().enableWriteAheadLogging();
			}
		});
		daoConfig.setDbUpgradeListener(upgradeListener);
		daoConfig.setDbVersion(dbVersion);
		return x.getDb(daoConfig);
	}

	public Toast getToast() {
		// Cancels a toast that is still showing before reset returns the same object for reuse.
		if (mToast.isShowing()) {
			mToast.cancel();
		}
		return mToast.reset();
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}
	
	public View inflate(@LayoutRes int resource){
		return inflate(resource, null);
	}
	
	public View inflate(@LayoutRes int resource,@Nullable ViewGroup root){
		// Attaches the view only when a root is given. With null, the view is inflated unattached
		// and without parent layout params.
		return mInflater.inflate(resource, root,root!=null);
	}
}
