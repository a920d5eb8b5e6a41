/*
 * Uploads each given local file to cloud storage, then reports the stored file's URL to a server
 * endpoint. For every path, doInBackground asks the server for an upload token tied to the bucket
 * and to a key derived from the file contents, then starts the upload with that token. When an
 * upload succeeds, the completion handler joins domain and key into a URL and sends it to
 * callbackUrl. The reply reaches onUploadResult, which has an empty body.
 */
package com.lordalix.help.task;

import android.os.AsyncTask;

import com.mivovel.io.StringUtils;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.utils.MD5FileUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, Long, Void>
{
    /**
     * Set once by the constructor and shared by every file of one run.
     */
    private String domain;
    private String bucket;
    private String callbackUrl;

    @Override
    protected Void doInBackground(String... params)
    {
        return upload(params);
    }

    public UploadTask(String domain, String bucket, String callbackUrl)
    {
        this.domain = domain;
        this.bucket = bucket;
        this.callbackUrl = callbackUrl;
    }

    protected Void upload(String... params)
    {
        try
        {
            // The try surrounds the whole loop, so an exception on one file also skips all the
            // files after it.
            for (int i = 0; i < params.length; i++)
            {
                RequestParams rp = new RequestParams("http://203.0.113.10:8080/help/message/getQNYToken");
                rp.notUseCache();
                rp.addBodyParameter("bucketname", bucket);
                String localPath = params[i];
                File f = new File(localPath);
                // The key is the MD5 of the file contents plus the path's suffix, so two files
                // with the same bytes and suffix get the same key and the same URL.
                String key = MD5FileUtil.getFileMD5String(f) + StringUtils.getSuffix(f.getPath());
                rp.addBodyParameter("key", key);
                // A fresh token is requested for every file, carrying that file's own key.
                String resp = x.http().getSync(rp, String.class);
                String token = HUtils.parseJSON(resp, false);

                UploadManager uploadManager = new UploadManager();
                // put reports its outcome through the handler, so the callback request is made
                // from the handler and not from this loop.
                uploadManager.put(f, key, token, new UpCompletionHandler()
                {

                    @Override
                    public void complete(String uploadedKey, ResponseInfo info, JSONObject response)
                    {
                        // A missing or unsuccessful ResponseInfo ends here without notice, so no
                        // URL is reported for that file.
                        if (info == null || !info.isOK())
                        {
                            return;
                        }
                        // the file URL is built from the key computed before the upload
                        String fileUrl = domain + "/" + key;
                        // A separate request object for the callback, shadowing the token
                        // request's rp.
                        RequestParams rp = new RequestParams(callbackUrl);
                        rp.addBodyParameter("url", fileUrl);
                        x.http().get(rp, new Callback.CommonCallback<String>()
                        {
                            @Override
                            public void onSuccess(String result)
                            {
                                onUploadResult(result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback)
                            {

                            }

                            @Override
                            public void onCancelled(CancelledException cex)
                            {

                            }

                            @Override
                            public void onFinished()
                            {

                            }

                            // Receives the callback endpoint's reply from onSuccess; errors and
                            // cancellation fall into the empty methods above.
                            public void onUploadResult(String result)
                            {

                            }
                        });
                    }
                }, null);
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        return null;
    }

}
