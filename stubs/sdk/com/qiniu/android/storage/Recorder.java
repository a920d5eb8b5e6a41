// Stand-in for Qiniu's com.qiniu.android.storage.Recorder (Qiniu Android SDK): where resumable
// uploads keep their progress. The stand-in sends every file in one request and records nothing.
package com.qiniu.android.storage;

public interface Recorder {
}
