// Stand-in for Qiniu's com.qiniu.android.common.Zone (Qiniu Android SDK): the storage region, which
// names the upload host. Uploads go to the replacement server at http://upload.qiniu.example (a
// host the app names nowhere; runs and tests reach the server through the HTTP proxy settings).
package com.qiniu.android.common;

public final class Zone {
    /** East China, the region the app uses. */
    public static final Zone zone0 = new Zone("http://upload.qiniu.example");

    /** Base URL of the upload host. */
    public final String upHost;

    public Zone(String upHost) {
        this.upHost = upHost;
    }
}
