package cn.jpush.android.cache;

/**
 * The result of an upload: 0 sent, -1 not sent.
 */
public interface UploadCallback {
    void onResult(int code);
}
