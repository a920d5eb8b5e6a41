/*
 * Builds, on first use, one set of absolute folder paths that end in "/". Some are public camera
 * and screenshot folders. The rest are the app's own image and cache folders, created at once
 * under external app storage, or under internal storage when that is unavailable. getPath turns a
 * file or content Uri into a filesystem path, reading MediaStore's DATA column for content Uris.
 */
package com.mivovel.bean;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 框架使用的路径。目录都以 "/" 结尾；应用自己的目录（图片、裁剪、缓存）在应用的存储下，创建时即建好。
 * 需在 BaseData.init 之后使用。
 */
public class Path {

	/** assets 中国家和地区数据 */
	public static final String ASSETS_FILE_COUNTRYS_JSON = "countrys.json";

	/**
	 * Shared instance, built by the first get() call.
	 */
	private static Path mPath;

	public final String PACKAGE_NAME;
	/** 系统相机照片目录 */
	public final String SDCARD_CAMERA;
	/** 系统截屏目录 */
	public final String SDCARD_SCREENSHOTS;
	/** 三星截屏目录 */
	public final String SDCARD_SCREENSHOTS_SM;
	/** 保存的图片 */
	public final String SDCARD_IMAGE;
	/** 裁剪后的图片 */
	public final String SDCARD_IMAGE_CROP;
	/** 数据缓存（设置里可清除） */
	public final String SDCARD_DATA_CACHE;
	/** 压缩图片的缓存 */
	public final String SDCARD_CACHE_IMAGE_COMPRESS;

	private Path() {
		Context context = BaseData.get().getContext();
		PACKAGE_NAME = context.getPackageName();

		// Storage root, used here only for the Samsung screenshot folder.
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		SDCARD_CAMERA = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
		SDCARD_SCREENSHOTS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots/";
		SDCARD_SCREENSHOTS_SM = sdcard + "/ScreenCapture/";

		// Both external getters return null when shared storage is not mounted; falling back to
		// the internal folders keeps every path usable.
		File files = context.getExternalFilesDir(null);
		if (files == null) files = context.getFilesDir();
		File cache = context.getExternalCacheDir();
		if (cache == null) cache = context.getCacheDir();

		SDCARD_IMAGE = dir(new File(files, "image"));
		SDCARD_IMAGE_CROP = dir(new File(files, "image/crop"));
		SDCARD_DATA_CACHE = dir(new File(cache, "data"));
		SDCARD_CACHE_IMAGE_COMPRESS = dir(new File(cache, "image/compress"));
	}

	/**
	 * Creates the folder with any missing parents and ignores the result, so an existing folder is
	 * fine; e.g. .../files/image is returned as ".../files/image/".
	 */
	private static String dir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static Path get() {
		if (mPath == null) {
			synchronized (Path.class) {
				if (mPath == null) {
					mPath = new Path();
				}
			}
		}
		return mPath;
	}

	/**
	 * 由 Uri 得到文件路径：file 直接取路径，content 从 MediaStore 的 DATA 列读取；得不到返回 null
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A Uri with no scheme is read as a bare path: Uri.parse("/x/a.jpg") gives "/x/a.jpg".
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = BaseData.get().getContext().getContentResolver()
					.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				// An empty cursor falls through to the final null; the finally closes the cursor
				// on both paths.
				if (cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}
}
