/*
 * Declares image loading. bind fills an ImageView from a url, with optional ImageOptions and a
 * Drawable callback. loadDrawable and loadFile return a Cancelable instead of binding a view, and
 * loadFile reports through a CacheCallback. Disk and memory caches are cleared separately.
 */
package com.mivovel.xutils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.image.ImageOptions;

import java.io.File;

public interface ImageManager {

    void bind(ImageView view, String url);

    void bind(ImageView view, String url, Callback.CommonCallback<Drawable> callback);

    void bind(ImageView view, String url, ImageOptions options);

    void bind(ImageView view, String url, ImageOptions options,
              Callback.CommonCallback<Drawable> callback);

    Callback.Cancelable loadDrawable(String url, ImageOptions options,
                                     Callback.CommonCallback<Drawable> callback);

    Callback.Cancelable loadFile(String url, ImageOptions options,
                                 Callback.CacheCallback<File> callback);

    void clearCacheFiles();

    void clearMemCache();

}
