// Stand-in for Qiniu's com.qiniu.android.storage.KeyGenerator (Qiniu Android SDK): names the
// progress records of resumable uploads. The stand-in records nothing (see Recorder).
package com.qiniu.android.storage;

public interface KeyGenerator {
}
