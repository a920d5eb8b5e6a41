/*
 * A process-wide singleton of file, disk and network helpers, built on the context that BaseData
 * holds. The writeToLocal overloads share one pattern: newFile prepares the target and returns 0,
 * 1 or -1, overwrite turns 0 into 1, and only code 1 leads to writing. The stream and reader
 * overloads close their input only on that path. Static helpers resolve a cache directory, measure
 * free external storage through StatFs, total file sizes recursively and copy files.
 */
package com.mivovel.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.utils.Utils;
import com.mivovel.view.ViewUtils;
import com.mivovel.widget.Toast;
import com.mivovel.xutils.common.util.LogUtil;
import com.mivovel.xutils.common.util.XIOUtil;
import com.mivovel.xutils.x;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * IO操作管理类
 * 
 * 
 */
public class IOUtils {
	/**
	 * volatile together with the double null check in get makes other threads see one fully built
	 * instance.
	 */
	private static volatile IOUtils mIOUtils;
	/**
	 * The initializer runs when the first get call constructs the instance, so BaseData must
	 * already hold a context by then.
	 */
	private Context mContent = BaseData.get().getContext();

	public interface OnCheckUrlListener {
		void finish(String strUrl, boolean isAvailable);
	}

	private IOUtils() {

	}

	public static IOUtils get() {
		if (mIOUtils == null) {
			synchronized (ViewUtils.class) {
				if (mIOUtils == null) {
					mIOUtils = new IOUtils();
				}
			}
		}
		return mIOUtils;
	}

	/**
	 * 检查此URL是否为本地文件
	 * 
	 * @param url
	 *            文件路径
	 * @return <p> <em>true</em> 本地文件 </p> <p> <em>false</em> 网络文件 </p>
	 * 
	 * @see StringUtils#getScheme(String)
	 */
	public boolean isLocalFile(String url) {
		// The scheme must equal "file" exactly, so "FILE" counts as not local.
		return StringUtils.getScheme( url ).equals( "file" );
	}

	/**
	 * 获取此URL的类型
	 * 
	 * @param uri
	 *            文件路径
	 * @return <p> <em>true</em> 本地文件 </p> <p> <em>false</em> 网络文件 </p>
	 * 
	 * @see StringUtils#getScheme(Uri)
	 */
	public boolean isLocalFile(Uri uri) {
		return StringUtils.getScheme( uri ).equals( "file" );
	}

	/**
	 * 根据参数创建文件
	 * 
	 * @param strPath
	 * @return
	 * <p><em>0</em>:文件已存在</p>
	 * <p><em>1</em>:成功</p>
	 * <p><em>-1</em>:失败</p>
	 */
	public int newFile(String strPath) {
		int nCode;
		File mFile = new File( strPath );
		// An existing directory is deleted recursively and replaced by an empty file (returns 1);
		// a non-empty file is left alone (returns 0); an existing empty file is deleted and
		// recreated (returns 1).
		if (mFile.exists()) {
			if (mFile.isDirectory()) {
				deleteFileOrDir( mFile );
			}else if (mFile.length() > 0) {
				return 0;
			}else {
				mFile.delete();
			}
		}else {
			File parentFile = mFile.getParentFile();
			if (!parentFile.exists()) parentFile.mkdirs();
		}

		try {
			// The code becomes 1 whenever createNewFile does not throw; its boolean result is not
			// checked.
			mFile.createNewFile();
			nCode = 1;
		} catch (IOException e) {
			e.printStackTrace();
			nCode = -1;
		}
		return nCode;
	}

	/**
	 * 根据参数创建文件夹
	 * 
	 * @param strPath
	 * @return
	 * <p><em>0</em>:文件夹已存在</p>
	 * <p><em>1</em>:成功</p>
	 */
	public int newDirs(String strPath) {
		File mFile = new File( strPath );
		if (mFile.exists()) {
			// A plain file at the path is deleted and replaced by a directory; after mkdirs the
			// result is 1 whether or not mkdirs succeeded.
			if (mFile.isFile()) {
				deleteFileOrDir( mFile );
				mFile.mkdirs();
			} else {
				return 0;
			}
		}else {
			mFile.mkdirs();
		}
		return 1;
	}

	/**
	 * 根据参数创建父文件夹
	 * 
	 * @param strPath
	 * @return
	 * <p><em>0</em>:文件夹已存在</p>
	 * <p><em>1</em>:成功</p>
	 */
	public int newParentDirs(String strPath) {
		// Creates only the parent chain of strPath, never strPath itself.
		return newDirs( new File( strPath ).getParentFile().getAbsolutePath() );
	}

	/**
	 * 检查磁盘空间
	 * 
	 * @param strMessage
	 * @return true:磁盘空间足够
	 */
	public boolean checkDisk(String strMessage) {
		boolean isAvailable = isDiskAvailable();
		// The toast is shown only when space is short; a null message falls back to the
		// disk_space_not_worth resource string.
		if (!isAvailable) {
			Toast toast = BaseData.get().getToast();
			toast.setDuration( -2 );
			toast.setGravity( Gravity.TOP );
			strMessage = strMessage == null ? mContent.getString( R.string.disk_space_not_worth ) : strMessage;
			toast.setMessage( strMessage );
			toast.show();
		}
		return isAvailable;
	}

	/**
	 * 将文件大小转化为具体大小
	 * <p>
	 * 例：
	 * <p>
	 * 1024 = 1K
	 * <p>
	 * 1024*1024 = 1M
	 * 
	 * @param length
	 *            文件大小
	 * @return 单位转化后的值+单位类型
	 */
	public String formetFileSize(long length) {
		DecimalFormat df = new DecimalFormat( "0.0" );
		String fileSizeString = "";
		if (length < 1024) {
			fileSizeString = length + "B";
		} else if (length < 1048576) {
			// Integer division truncates here: 1536 gives "1K", and 1048575 gives "1023K".
			fileSizeString = (length / 1024) + "K";
		} else if (length < 1073741824) {
			// Larger sizes keep one decimal, so 1572864 becomes "1.5M".
			fileSizeString = df.format( length / (double) 1048576 ) + "M";
		} else {
			fileSizeString = df.format( length / (double) 1073741824 ) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 网址是否可用 <br>
	 * 此方法为同步方式，建议在耗时操作中使用
	 * 
	 * @param strUrl
	 * @return true:有效
	 */
	public boolean checkURLSync(String strUrl) {
		boolean isAvailable = false;
		HttpURLConnection oc = null;
		try {
			URL url = new URL( strUrl );
			oc = (HttpURLConnection) url.openConnection();
			// Only an exact 200 response counts as available.
			isAvailable = oc.getResponseCode() == 200 ? true : false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oc != null) oc.disconnect();
			// The return inside finally makes any exception, including a malformed URL, end as
			// false after disconnecting.
			return isAvailable;
		}
	}

	/**
	 * 网址是否可用 <br>
	 * 此方法为异步方式 
	 * 
	 * @param strUrl
	 * @param checkURLListener
	 */
	public void checkURL(final String strUrl, final OnCheckUrlListener checkURLListener) {
		Utils.multiThreadAsyncTask( new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				return checkURLSync( params[0] );
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute( result );
				// Runs on the main thread with the original URL; the listener is dereferenced, so
				// it must not be null.
				checkURLListener.finish( strUrl, result );
			}
		}, strUrl);
	}

	/**
	 * 是否有网络连接
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager mConnectMgr = (ConnectivityManager) mContent.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo[] nis = mConnectMgr.getAllNetworkInfo();
		if (nis != null) {
			for (int i = 0; i < nis.length; i++) {
				// True as soon as any network reports CONNECTED, whatever its type.
				if (nis[i].getState() == NetworkInfo.State.CONNECTED) { return true; }
			}
		}
		return false;
	}

	/**
	 * 当前网络是否是WIFI
	 * 
	 * @return true 网络类型为WIFI ,false 网络类型为非WIFI
	 */
	public boolean isUseWiFi() {
		ConnectivityManager connManager = (ConnectivityManager) mContent.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// 无可用网络时 info 为 null
		boolean isWifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		return isWifi;
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @param file
	 */
	public boolean deleteFileOrDir(File file) {
		boolean delFlag = true;
		// A null or missing file counts as deleted and returns true.
		if (file != null && file.exists()) {
			if (file.isFile()) {
				delFlag = file.delete();
			} else {
				File[] innerFiles = file.listFiles();
				if (innerFiles != null) {
					for (File innerFile : innerFiles) {
						deleteFileOrDir( innerFile );
					}
				}
				// Results for the children are ignored; only the final delete of the directory
				// decides the result, and it fails if any child is still there.
				delFlag = file.delete();
			}
		}
		return delFlag;
	}

	/**
	 * 将文件写入本地(覆盖本地文件)
	 * 
	 * @param inputStream
	 * @param strOutPath
	 *            输出文件绝对路径
	 */
	public int writeToLocal(InputStream inputStream, String strOutPath) {
		return writeToLocal( inputStream, strOutPath, true );
	}

	/**
	 * 将文件写入本地
	 * 
	 * @param inputStream
	 * @param strOutPath
	 *            输出文件绝对路径
	 * @param isOverwrite
	 *            是否覆盖本地文件
	 * <p><em>true</em> 覆盖：成功返回 自然数</p>
	 * <p><em>false</em> 不覆盖：文件存在返回 0</p>
	 * <p> <em>0</em> 文件存在 </p> <p> <em>1</em> 成功 </p> <p> <em>-1</em> 失败 </p>
	 */
	public int writeToLocal(InputStream inputStream, String strOutPath, boolean isOverwrite) {
		int code = newFile( strOutPath );
		// Overwrite only matters when the file exists with content: with isOverwrite false it
		// returns 0, writes nothing and leaves inputStream open for the caller; an existing empty
		// file is written either way.
		if (code == 0 && isOverwrite) {
			code = 1;
		}
		if (code == 1) {
			// The input is copied in chunks of up to 1024 bytes until read returns -1.
			byte[] data = new byte[1024];
			int len = 0;
			BufferedOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new BufferedOutputStream( new FileOutputStream( strOutPath ) );
				while ((len = inputStream.read( data )) != -1) {
					fileOutputStream.write( data, 0, len );
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the result is -1, and the bytes already written stay in the file.
				code = -1;
			} finally {
				try {
					if (fileOutputStream != null) fileOutputStream.flush();
					if (fileOutputStream != null) fileOutputStream.close();
					// The input stream is closed here, so the caller must not reuse it after a
					// write is attempted.
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	/**
	 * 将文件写入本地(覆盖本地文件)
	 * 
	 * @param data
	 * @param strOutPath
	 *            输出文件绝对路径
	 */
	public int writeToLocal(byte[] data, String strOutPath) {
		return writeToLocal( data, strOutPath, true );
	}

	/**
	 * 将文件写入本地
	 * 
	 * @param data
	 * @param strOutPath
	 *            输出文件绝对路径
	 * @param isOverwrite
	 *            是否覆盖本地文件
	 * <p><em>true</em> 覆盖：成功返回 自然数</p>
	 * <p><em>false</em> 不覆盖：文件存在返回 0</p>
	 * <p> <em>0</em> 文件存在 </p> <p> <em>1</em> 成功 </p> <p> <em>-1</em> 失败 </p>
	 */
	public int writeToLocal(byte[] data, String strOutPath, boolean isOverwrite) {
		int code = newFile( strOutPath );
		// Same rules as the stream overload; the whole array is written in one call.
		if (code == 0 && isOverwrite) {
			code = 1;
		}
		if (code == 1) {
			BufferedOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new BufferedOutputStream( new FileOutputStream( strOutPath ) );
				fileOutputStream.write( data );
			} catch (IOException e) {
				e.printStackTrace();
				code = -1;
			} finally {
				try {
					if (fileOutputStream != null) fileOutputStream.flush();
					if (fileOutputStream != null) fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	/**
	 * 将文件写入本地(覆盖本地文件)
	 * 
	 * @param bufferedReader
	 * @param strOutPath
	 *            输出文件绝对路径
	 */
	public int writeToLocal(BufferedReader bufferedReader, String strOutPath) {
		return writeToLocal( bufferedReader, strOutPath, true );
	}

	/**
	 * 将文件写入本地
	 * 
	 * @param bufferedReader
	 * @param strOutPath
	 *            输出文件绝对路径
	 * @param isOverwrite
	 *            是否覆盖本地文件
	 * <p><em>true</em> 覆盖：成功返回 自然数</p>
	 * <p><em>false</em> 不覆盖：文件存在返回 0</p>
	 * <p> <em>0</em> 文件存在 </p> <p> <em>1</em> 成功 </p> <p> <em>-1</em> 失败 </p>
	 */
	public int writeToLocal(BufferedReader bufferedReader, String strOutPath, boolean isOverwrite) {
		// readLine strips line terminators; newLine re-adds one after each line.
		int code = newFile( strOutPath );
		// With isOverwrite false and a non-empty target, the reader is returned unread and not
		// closed.
		if (code == 0 && isOverwrite) {
			code = 1;
		}
		if (code == 1) {
			String line = "";
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter( new FileWriter( strOutPath ) );
				while ((line = bufferedReader.readLine()) != null) {
					bw.write( line );
					// newLine adds the platform line separator after every line, so a source
					// without a trailing newline gains one at the end.
					bw.newLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
				code = -1;
			} finally {
				try {
					if (bw != null) bw.flush();
					if (bw != null) bw.close();
					// The reader is closed even when writing failed.
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	/**
	 * 将文件写入本地(覆盖本地文件)
	 * 
	 * @param strText
	 * @param strOutPath
	 *            输出文件绝对路径
	 */
	public int writeToLocal(String strText, String strOutPath) {
		return writeToLocal( strText, strOutPath, true );
	}

	/**
	 * 将文件写入本地
	 * 
	 * @param strText
	 * @param strOutPath
	 *            输出文件绝对路径
	 * @param isOverwrite
	 *            是否覆盖本地文件
	 * <p><em>true</em> 覆盖：成功返回 自然数</p>
	 * <p><em>false</em> 不覆盖：文件存在返回 0</p>
	 * <p> <em>0</em> 文件存在 </p> <p> <em>1</em> 成功 </p> <p> <em>-1</em> 失败 </p>
	 */
	public int writeToLocal(String strText, String strOutPath, boolean isOverwrite) {
		int code = newFile( strOutPath );
		if (code == 0 && isOverwrite) {
			code = 1;
		}
		if (code == 1) {
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter( new FileWriter( strOutPath ) );
				// FileWriter encodes with the platform default charset, and the text is written as
				// is with no added line ending.
				bw.write( strText );
			} catch (IOException e) {
				e.printStackTrace();
				code = -1;
			} finally {
				try {
					if (bw != null) bw.flush();
					if (bw != null) bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	/**
	 * 获取缓存的目录地址
	 * 
	 * @param strCacheDirName
	 * @return
	 */
	public static File getCacheDir(String strCacheDirName) {
		File cacheDir = null;
		// Order: the app's external cache dir when storage is mounted, a path built by hand under
		// Android/data/<package>/cache/<name> if that dir is null, otherwise the internal cache
		// dir.
		if (existsSdcard()) {
			cacheDir = x.app().getExternalCacheDir();
			if (cacheDir == null)
				cacheDir = new File( Environment.getExternalStorageDirectory(), "Android/data/" + x.app().getPackageName() + "/cache/"
					+ strCacheDirName );
			else
				cacheDir = new File( cacheDir, strCacheDirName );
		} else
			cacheDir = new File( x.app().getCacheDir(), strCacheDirName );
		if (!cacheDir.exists()) {
			// Returns null when the directory cannot be created, so callers must check for null.
			if (!cacheDir.mkdirs()) return null;
		}
		return cacheDir;
	}

	/**
	 * 检查磁盘中可用空间是否充足
	 * 
	 * @return
	 */
	public static boolean isDiskAvailable() {
		long availableSize = getDiskAvailableSize();
		// The threshold is 10485760 bytes, 10 × 1024 × 1024, and must be strictly exceeded;
		// without mounted storage the size is 0, so this is false.
		return availableSize > 10485760;
	}

	/**
	 * 返回磁盘中可用空间
	 * 
	 * @return
	 */
	public static long getDiskAvailableSize() {
		if (!existsSdcard()) return 0;
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs( path.getAbsolutePath() );
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product is computed in 64 bits; for example 4096-byte
		// blocks × 2560 available blocks gives exactly the 10485760 threshold.
		return availableBlocks * blockSize;
	}

	/**
	 * sdcard是否存在
	 * 
	 * @return
	 */
	public static Boolean existsSdcard() {
		// Only the MEDIA_MOUNTED state counts; read-only or other states give false.
		if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取文件或文件夹总大小
	 * 
	 * @param dir
	 * @return
	 */
	public static long getFileOrDirSize(File dir) {
		long size = 0L;
		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						size += getFileOrDirSize( file );
					}
				}
			} else {
				// Only files add length; directories add nothing of their own, and a missing path
				// gives 0.
				size = dir.length();
			}
		}
		return size;
	}

    /**
     * 复制文件, 先删除目标文件, 出错时返回false
     * 
     * @param sourcePath
     * @param targetPath
     */
    public static boolean copy(String sourcePath, String targetPath) {
        boolean result = false;
        File source = new File(sourcePath);
        // A missing source returns false and leaves the target untouched.
        if (source.exists()) {
            File target = new File(targetPath);
            // The target is deleted before copying starts, so a failed copy leaves no old target
            // behind.
            XIOUtil.deleteFileOrDir(target);
            File targetParent = target.getParentFile();
            // result is set to true once the parent exists and is reset to false by any Throwable
            // during the copy.
            if (targetParent.exists() || targetParent.mkdirs()) {
                result = true;
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(source);
                    out = new FileOutputStream(target);
                    XIOUtil.copy(in, out);
                } catch (Throwable ex) {
                    LogUtil.d(ex.getMessage(), ex);
                    result = false;
                } finally {
                    // Both streams are closed quietly whether or not the copy succeeded.
                    XIOUtil.closeQuietly(in);
                    XIOUtil.closeQuietly(out);
                }
            }
        }

        return result;
    }

}
