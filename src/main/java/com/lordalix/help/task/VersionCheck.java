/*
 * Asks the server whether a newer app version exists, and provides the steps to download and
 * install it. start runs checkVersion in the background with the current versionName. The reply's
 * status picks NEW_VER with the update details, NOT_NEW with the server's message, or ERROR on any
 * failure, and deliverResult passes the info and result to the callback on the UI thread.
 * downloadApk queues the package with the system DownloadManager, CompleteReceiver installs the
 * finished file, and installApk opens it only when its package name and signers match the
 * installed app.
 */
package com.lordalix.help.task;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.mivovel.bean.BaseData;
import com.mivovel.utils.Utils;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;
import com.lordalix.help.R;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 升级检查
 */
public class VersionCheck extends AsyncTask<Void, Void, Object[]>
{
    /**
     * ERROR covers network failures, malformed JSON and missing fields alike.
     */
    public enum CheckResult
    {
        NEW_VER, NOT_NEW, ERROR;
    }

    public interface UpdateCallback
    {
        void onResult(UpdateInfo info, CheckResult result);
    }

    /**
     * Filled directly by checkVersion: the update fields only for NEW_VER, and message only for
     * NOT_NEW.
     */
    public static class UpdateInfo
    {
        private String url;
        private String version;
        private String type; // 1:强制更新，其他则非
        private String size;
        private String title;
        private String changes;
        private String message;

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

        public String getVersion()
        {
            return version;
        }

        /**
         * Derives the name from the version string's hash, so the same version always maps to the
         * same name. It is usable only after NEW_VER, since version is otherwise null and hashCode
         * would throw.
         */
        public String getFileName()
        {
            return version.hashCode() + ".apk";
        }

        public void setVersion(String version)
        {
            this.version = version;
        }

        public String getType()
        {
            return type;
        }

        /**
         * Needs type to be set, as it is after NEW_VER; a null type throws.
         */
        public boolean isForced()
        {
            return type.equals("1");
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getSize()
        {
            return size;
        }

        public void setSize(String size)
        {
            this.size = size;
        }

        public String getChanges()
        {
            return changes;
        }

        public void setChanges(String changes)
        {
            this.changes = changes;
        }

    }

    /**
     * May be null, in which case deliverResult drops the result.
     */
    private UpdateCallback callback;

    @Override
    protected Object[] doInBackground(Void... params)
    {
        return checkVersion(params);
    }

    @Override
    protected void onPostExecute(Object[] result)
    {
        deliverResult(result);
    }

    /**
     * Returns the running task so a caller can cancel it; a cancelled check ends in onCancelled,
     * which is not overridden, so the callback is never called.
     */
    public static VersionCheck start(UpdateCallback callback)
    {
        VersionCheck instance = new VersionCheck(callback);
        Utils.multiThreadAsyncTask(instance);
        return instance;
    }

    private VersionCheck(UpdateCallback callback)
    {
        this.callback = callback;
    }

    protected Object[] checkVersion(Void... params)
    {
        UpdateInfo info = new UpdateInfo();
        CheckResult result;
        try
        {
            RequestParams requestParams = new RequestParams("http://203.0.113.10:8080/help/user/checkVersionUpdate");
            requestParams.addBodyParameter("version", getVersionName());
            String resp = x.http().getSync(requestParams, String.class);
            JSONObject json = new JSONObject(resp);

            int status = json.getInt("status");
            // Status 1 means an update exists, with its details under data. Any other status means
            // no update, with msg as the explanation; for example, {"status":0,"msg":"..."} gives
            // NOT_NEW with that message.
            if (status == 1)
            {
                json = json.getJSONObject("data");
                // getString throws when a field is missing, which turns the result into ERROR with
                // info only partly filled.
                info.url = json.getString("url");
                info.version = json.getString("version");
                info.type = json.getString("type");
                info.size = json.getString("size");
                info.title = json.getString("title");
                info.changes = json.getString("changes");
                result = CheckResult.NEW_VER;
            }
            else
            {
                info.message = json.getString("msg");
                result = CheckResult.NOT_NEW;
            }
        }
        catch (Throwable e)
        {
            result = CheckResult.ERROR;
            e.printStackTrace();
        }

        // Always a two-element array {info, result}; info is non-null even on ERROR.
        return new Object[]{info, result};
    }

    protected void deliverResult(Object[] objarr)
    {
        super.onPostExecute(objarr);
        if (callback != null)
        {
            callback.onResult((UpdateInfo)objarr[0], (CheckResult)objarr[1]);
        }
    }

    /**
     * Falls back to the unknow string resource when the package lookup fails, so the request
     * always carries some version text.
     */
    public static String getVersionName()
    {
        String versionName;
        try
        {
            versionName = BaseData.get().getContext().getPackageManager().getPackageInfo(
                    BaseData.get().getContext().getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            versionName = BaseData.get().getContext().getResources().getString(R.string.unknow);
        }

        return versionName;
    }

    public static void installApk(String filename)
    {
        // hasSameSigner gates the install; a mismatched or unreadable file is ignored without
        // notice.
        if (!hasSameSigner(filename))
        {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the activity is started from the application context rather than from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the file through a file: URI with the APK MIME type, so the system package
        // installer handles it.
        intent.setDataAndType(Uri.parse("file://" + filename), "application/vnd.android.package-archive");
        BaseData.get().getContext().startActivity(intent);
    }

    /**
     * Reads the signatures of the downloaded archive and of the installed package. It accepts only
     * when the package names match and the two signature sets are equal regardless of order. An
     * unreadable archive, an empty signature list or any exception gives false.
     */
    private static boolean hasSameSigner(String filename)
    {
        try
        {
            Context context = BaseData.get().getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filename, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName))
            {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null)
            {
                return false;
            }
            // Set equality requires exactly the same distinct signatures on both sides; a partial
            // overlap is rejected.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static class CompleteReceiver extends BroadcastReceiver
    {
        private DownloadManager downloadManager;

        public CompleteReceiver()
        {
            // Fetches the DownloadManager from the shared application context once, when the
            // receiver is constructed.
            downloadManager = (DownloadManager)BaseData.get().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            {
                DownloadManager.Query query = new DownloadManager.Query();
                // The id defaults to 0 when the intent has no such extra.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                query.setFilterById(downloadApkId);
                Cursor c = downloadManager.query(query);
                try
                {
                    if (c.moveToFirst())
                    {
                        // COLUMN_LOCAL_FILENAME gives the on-disk path of the finished download,
                        // which is passed to installApk.
                        String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        if (path != null)
                        {
                            installApk(path);
                        }
                    }
                }
                finally
                {
                    // Closed in finally, so the cursor is released even when installApk throws.
                    c.close();
                }
            }
            else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED))
            {
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                // Clicking the notification removes those downloads from the DownloadManager,
                // which also deletes their files.
                downloadManager.remove(ids);
            }
        }
    }

    /**
     * Queues a download of url into the app's external Downloads folder under the name file, with
     * a visible progress notification titled with the app name. A registered CompleteReceiver
     * handles the completion broadcast.
     */
    public static void downloadApk(String url, String file)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        Resources resources = BaseData.get().getContext().getResources();
        request.setTitle(resources.getString(R.string.app_name));
        request.setDescription(resources.getString(R.string.on_download));

        request.setDestinationInExternalFilesDir(BaseData.get().getContext(), Environment.DIRECTORY_DOWNLOADS, file);
        DownloadManager download = (DownloadManager)BaseData.get().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        download.enqueue(request);
    }
}
