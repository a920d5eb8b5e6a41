// Stand-in for Qiniu's com.qiniu.android.storage.UpCompletionHandler (Qiniu Android SDK): told on
// the main thread how an upload ended.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** response: the upload host's JSON answer when info.isOK(), else null. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
