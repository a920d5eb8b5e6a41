// Stand-in for Qiniu's com.qiniu.android.storage.UploadOptions (Qiniu Android SDK): extra options
// of one upload. The app passes none (null), so the stand-in has no options.
package com.qiniu.android.storage;

public final class UploadOptions {
}
