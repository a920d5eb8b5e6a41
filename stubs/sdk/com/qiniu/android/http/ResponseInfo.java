// Stand-in for Qiniu's com.qiniu.android.http.ResponseInfo (Qiniu Android SDK): how an upload
// ended, from the upload host's HTTP answer (see com.qiniu.android.storage.UploadManager).
package com.qiniu.android.http;

public final class ResponseInfo {
    /** No answer from the upload host (connection failed). */
    public static final int NETWORK_ERROR = -1;
    /** The file to upload could not be read. */
    public static final int FILE_ERROR = -3;

    /** HTTP status of the answer, or NETWORK_ERROR / FILE_ERROR. */
    public final int statusCode;
    /** Why the upload failed, or null. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
