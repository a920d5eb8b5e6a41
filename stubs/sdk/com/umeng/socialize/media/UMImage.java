// Stand-in for Umeng's com.umeng.socialize.media.UMImage (Umeng share SDK): a picture to share,
// here an app resource. The share stand-in (com.umeng.socialize.ShareAction) hands on the text
// only, so the picture goes nowhere. The app makes one before its activity has a context, so the
// constructor must not use the context.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
