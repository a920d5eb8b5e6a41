/*
 * Loads images from several sources on a three-thread daemon pool and shows them on ImageViews or
 * hands them to callbacks on the main thread. An ImageTask starts on the main thread: it records
 * itself in BOUND for its view, checks the in-memory LruCache, sets a placeholder, measures the
 * target size and then decodes on the pool. Remote sources pass through a disk cache of files
 * named by MD5.md5 of the key; local sources can also get cached thumbnails keyed by options,
 * modification time and size. A result reaches a view only while that view is still bound to the
 * same task, and a finished flag lets only one outcome notify the callback.
 */
package com.mivovel.xutils.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.mivovel.xutils.ImageManager;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.common.util.XIOUtil;
import com.mivovel.xutils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ImageManager 的实现。地址可以是 http(s)、文件路径（或 file://）、content://、android.resource:// 或 assets/...；
 * 网络图片下载到磁盘缓存，解码后的图片按 ImageOptions 缩放、裁剪、圆角，放入内存缓存，在主线程显示。
 */
public final class ImageManagerImpl implements ImageManager {

    private static final ImageManagerImpl INSTANCE = new ImageManagerImpl();
    /**
     * Daemon threads, at most three decodes or downloads at once; loadFile work shares the same
     * pool.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-image");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Capacity is one eighth of the maximum heap measured in bytes through sizeOf, e.g. a 256 MB
     * heap allows 32 MB of bitmaps; min keeps the cast to int in range.
     */
    private static final LruCache<String, Bitmap> MEM_CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    // 每个控件当前绑定的任务，控件被重新绑定后旧任务的结果不再显示（只在主线程访问）
    private static final Map<ImageView, WeakReference<ImageTask>> BOUND = new WeakHashMap<>();

    private ImageManagerImpl() {
    }

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void bind(ImageView view, String url) {
        bind(view, url, null, null);
    }

    @Override
    public void bind(ImageView view, String url, Callback.CommonCallback<Drawable> callback) {
        bind(view, url, null, callback);
    }

    @Override
    public void bind(ImageView view, String url, ImageOptions options) {
        bind(view, url, options, null);
    }

    @Override
    public void bind(final ImageView view, final String url, final ImageOptions options,
                     final Callback.CommonCallback<Drawable> callback) {
        // start touches the view and BOUND, so it runs on the main thread, immediately when
        // already there.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                new ImageTask(view, url, options, callback).start();
            }
        });
    }

    @Override
    public Callback.Cancelable loadDrawable(String url, ImageOptions options,
                                            Callback.CommonCallback<Drawable> callback) {
        // Created before start so the caller gets a handle at once; with no view only the callback
        // hears the result.
        final ImageTask task = new ImageTask(null, url, options, callback);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        });
        return task;
    }

    /**
     * 网络图片：磁盘缓存中已有时先交给 onCache，返回 true 就不再下载，否则下载后交给 onSuccess。
     * 本地图片直接交给 onSuccess。
     */
    @Override
    public Callback.Cancelable loadFile(final String url, ImageOptions options,
                                        final Callback.CacheCallback<File> callback) {
        // cancelled doubles as the done flag: whichever of success, error, accepted onCache or
        // cancel sets it first is the only one to notify, while cancelRequested records only a
        // user cancel for isCancelled.
        final AtomicBoolean cancelled = new AtomicBoolean();
        final AtomicBoolean cancelRequested = new AtomicBoolean();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isRemote(url)) {
                        final File file = cacheFile(url);
                        // An existing cache file is offered to onCache on the main thread before
                        // any download.
                        if (file.isFile()) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelled.get()) return;
                                    if (callback.onCache(file)) {
                                        if (cancelled.compareAndSet(false, true)) callback.onFinished();
                                    } else {
                                        // onCache rejected the file, so it is downloaded again on
                                        // the pool, replacing the cached copy.
                                        EXECUTOR.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                deliverFile(callback, cancelled, url, true);
                                            }
                                        });
                                    }
                                }
                            });
                            return;
                        }
                    }
                    // Reached for local sources and for remote ones not yet in the disk cache.
                    deliverFile(callback, cancelled, url, false);
                } catch (final Throwable ex) {
                    deliverError(callback, cancelled, ex);
                }
            }
        });
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                // A cancel after completion does nothing because the flag is already set.
                if (cancelled.compareAndSet(false, true)) {
                    cancelRequested.set(true);
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                            callback.onFinished();
                        }
                    });
                }
            }

            @Override
            public boolean isCancelled() {
                return cancelRequested.get();
            }
        };
    }

    private static void deliverFile(final Callback.CacheCallback<File> callback, final AtomicBoolean cancelled,
                                    String url, boolean reload) {
        try {
            final File file;
            if (isRemote(url)) {
                file = cacheFile(url);
                if (reload || !file.isFile()) download(url, file);
            } else {
                file = new File(url.startsWith("file://") ? url.substring(7) : url);
                if (!file.isFile()) throw new IOException("file not found: " + url);
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // A cancel or earlier outcome already claimed the flag, so nothing is
                    // delivered.
                    if (!cancelled.compareAndSet(false, true)) return;
                    try {
                        callback.onSuccess(file);
                    } catch (Throwable ex) {
                        callback.onError(ex, true);
                    }
                    callback.onFinished();
                }
            });
        } catch (Throwable ex) {
            deliverError(callback, cancelled, ex);
        }
    }

    private static void deliverError(final Callback.CommonCallback<?> callback, final AtomicBoolean cancelled,
                                     final Throwable ex) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!cancelled.compareAndSet(false, true)) return;
                callback.onError(ex, false);
                callback.onFinished();
            }
        });
    }

    @Override
    public void clearCacheFiles() {
        // Skipped when x.app() returns null.
        if (x.app() != null) {
            XIOUtil.deleteFileOrDir(new File(x.app().getCacheDir(), "xUtils_img_cache"));
        }
    }

    @Override
    public void clearMemCache() {
        MEM_CACHE.evictAll();
    }

    // ------------------------------------------------------------------------------------------

    private static void runOnMain(Runnable runnable) {
        // Runs inline on the main thread and posts otherwise, so main-thread callers get
        // synchronous execution.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static boolean isRemote(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static File cacheFile(String key) {
        File dir = new File(x.app().getCacheDir(), "xUtils_img_cache");
        // Created on every call; the file name is MD5.md5 of the key, so URLs and thumbnail keys
        // alike map to a fixed file.
        dir.mkdirs();
        return new File(dir, MD5.md5(key));
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 becomes an IOException and nothing is written.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // Written to a temporary file in the same directory and renamed into place, so a
            // failed copy leaves the cache name untouched.
            File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                XIOUtil.copy(in, out);
            } finally {
                XIOUtil.closeQuietly(in);
                XIOUtil.closeQuietly(out);
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot save " + file);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** 读出图片的全部字节：网络图片经过磁盘缓存 */
    private static byte[] readSource(String url) throws IOException {
        InputStream in;
        if (isRemote(url)) {
            File file = cacheFile(url);
            if (!file.isFile()) download(url, file);
            in = new FileInputStream(file);
        } else if (url.startsWith("assets/")) {
            in = x.app().getAssets().open(url.substring("assets/".length()));
        } else if (url.startsWith("content://") || url.startsWith("android.resource://")) {
            in = x.app().getContentResolver().openInputStream(Uri.parse(url));
            // openInputStream can return null, which becomes an IOException here.
            if (in == null) throw new IOException("cannot open " + url);
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
        }
        try {
            return XIOUtil.readBytes(in);
        } finally {
            XIOUtil.closeQuietly(in);
        }
    }

    /** 按最大宽高解码，再按选项裁剪或缩小、加圆角 */
    private static Bitmap decode(String url, ImageOptions options, int maxWidth, int maxHeight) throws IOException {
        File thumb = null;
        // Thumbnails apply only to non-remote sources; the key includes the source's lastModified
        // (0 for a missing file or non-path source) and the target size, so an edited file or a
        // new size misses.
        if (options.isCacheThumbnail() && !isRemote(url)) {
            File source = new File(url.startsWith("file://") ? url.substring(7) : url);
            thumb = cacheFile(options.cacheKey(url) + "#" + source.lastModified() + "#" + maxWidth + "x" + maxHeight);
            if (thumb.isFile()) {
                Bitmap cached = BitmapFactory.decodeFile(thumb.getPath());
                // A thumbnail that fails to decode is ignored and rebuilt below.
                if (cached != null) return cached;
            }
        }
        byte[] data = readSource(url);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only dimensions and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        // Doubles the sample while halving again keeps both sides at or above the target, e.g.
        // 4000x3000 into 1000x1000: 2000x1500 passes, 1000x750 fails on height, so sample is 2.
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        // A fresh Options clears the bounds-only flag from the first pass.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + url);
        }
        // Crops only when the options fix both width and height; otherwise the bitmap is only
        // shrunk to fit.
        bitmap = resize(bitmap, options.isCrop() && options.getWidth() > 0 && options.getHeight() > 0, maxWidth, maxHeight);
        if (options.getRadius() > 0) {
            bitmap = round(bitmap, options.getRadius());
        }
        // The final resized and rounded bitmap is stored as PNG, so the next decode with the same
        // key skips all processing.
        if (thumb != null) {
            OutputStream out = new FileOutputStream(thumb);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                XIOUtil.closeQuietly(out);
            }
        }
        return bitmap;
    }

    /** crop 时居中裁剪成正好 maxWidth x maxHeight，否则按比例缩小到不超过它 */
    private static Bitmap resize(Bitmap src, boolean crop, int maxWidth, int maxHeight) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (crop) {
            // Crop example: 2000x1500 into 400x400 gives scale max(0.2, 0.267) = 0.267 and cw = ch
            // = 1500, so the centre 1500x1500 region starting at x 250 is scaled to 400x400.
            float scale = Math.max((float) maxWidth / w, (float) maxHeight / h);
            int cw = Math.min(w, Math.round(maxWidth / scale));
            int ch = Math.min(h, Math.round(maxHeight / scale));
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
        }
        if (w <= maxWidth && h <= maxHeight) {
            // Images already within bounds are returned as they are, never enlarged.
            return src;
        }
        // Fit example: 1200x800 into 600x600 gives scale min(0.5, 0.75) = 0.5 and 600x400;
        // Math.max keeps each side at least one pixel.
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    private static Bitmap round(Bitmap src, int radius) {
        // Draws the source as a shader into a same-sized ARGB bitmap, so corners outside the
        // rounded rectangle stay transparent; radius is in pixels.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    /** 一次图片加载：start 在主线程调用 */
    private static final class ImageTask implements Runnable, Callback.Cancelable {
        private final ImageView view;
        private final String url;
        private final ImageOptions options;
        private final Callback.CommonCallback<Drawable> callback;
        private final AtomicBoolean finished = new AtomicBoolean();
        private volatile boolean cancelled;
        /**
         * Set by measure on the main thread before the task is queued, then read by run on the
         * pool.
         */
        private int maxWidth;
        private int maxHeight;

        ImageTask(ImageView view, String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
            this.view = view;
            this.url = url;
            // Null options fall back to ImageOptions.DEFAULT so later code never checks for null.
            this.options = options != null ? options : ImageOptions.DEFAULT;
            this.callback = callback;
        }

        private Resources resources() {
            return view != null ? view.getResources() : x.app().getResources();
        }

        void start() {
            if (view != null) {
                // Registering first makes any earlier task for this view stale, even when this one
                // ends early on an empty URL or a cache hit.
                BOUND.put(view, new WeakReference<>(this));
            }
            if (callback instanceof Callback.ProgressCallback) {
                ((Callback.ProgressCallback<Drawable>) callback).onWaiting();
            }
            if (url == null || url.length() == 0) {
                failed(new IllegalArgumentException("empty image url"));
                return;
            }
            // A memory hit is delivered synchronously on the main thread, without animation.
            Bitmap hit = options.isUseMemCache() ? MEM_CACHE.get(options.cacheKey(url)) : null;
            if (hit != null) {
                succeeded(hit, false);
                return;
            }
            if (view != null) {
                if (options.getLoadingDrawableId() != 0) {
                    view.setScaleType(options.getPlaceholderScaleType());
                    view.setImageResource(options.getLoadingDrawableId());
                } else {
                    view.setImageDrawable(null);
                }
            }
            measure();
            EXECUTOR.execute(this);
        }

        /** 最大宽高：选项给出的，否则控件的，再否则屏幕的 */
        private void measure() {
            DisplayMetrics metrics = resources().getDisplayMetrics();
            maxWidth = options.getWidth();
            maxHeight = options.getHeight();
            if (view != null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Falls back from options to the measured size to a positive layout size, e.g. an
                // unmeasured view with layout width 300 gives 300, while MATCH_PARENT, being
                // negative, falls through to the screen width.
                if (maxWidth <= 0) maxWidth = view.getWidth() > 0 ? view.getWidth() : lp != null && lp.width > 0 ? lp.width : 0;
                if (maxHeight <= 0) maxHeight = view.getHeight() > 0 ? view.getHeight() : lp != null && lp.height > 0 ? lp.height : 0;
            }
            if (maxWidth <= 0) maxWidth = metrics.widthPixels;
            if (maxHeight <= 0) maxHeight = metrics.heightPixels;
        }

        @Override
        public void run() {
            if (cancelled) return;
            if (callback instanceof Callback.ProgressCallback) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished.get()) ((Callback.ProgressCallback<Drawable>) callback).onStarted();
                    }
                });
            }
            try {
                final Bitmap bitmap = decode(url, options, maxWidth, maxHeight);
                if (options.isUseMemCache()) {
                    // Stored under the same key that start looks up.
                    MEM_CACHE.put(options.cacheKey(url), bitmap);
                }
                // Posted rather than passed to runOnMain because this always runs on a pool
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        succeeded(bitmap, true);
                    }
                });
            } catch (final Throwable ex) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        failed(ex);
                    }
                });
            }
        }

        /** 控件已绑定到别的任务时不再更新它 */
        private boolean stillBound() {
            // A task with no view, or one replaced in BOUND by a later bind, leaves the view
            // alone, though its callback still hears the result.
            if (view == null) return false;
            WeakReference<ImageTask> ref = BOUND.get(view);
            return ref != null && ref.get() == this;
        }

        private void succeeded(Bitmap bitmap, boolean animate) {
            // Cancel or an earlier outcome wins; compareAndSet makes delivery happen once.
            if (cancelled || !finished.compareAndSet(false, true)) return;
            Drawable drawable = new BitmapDrawable(resources(), bitmap);
            if (stillBound()) {
                view.setScaleType(options.getImageScaleType());
                view.setImageDrawable(drawable);
                // A custom animation takes precedence over fade-in; a memory hit, with animate
                // false, shows without either.
                if (animate && options.getAnimation() != null) {
                    view.startAnimation(options.getAnimation());
                } else if (animate && options.isFadeIn()) {
                    AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                    fade.setDuration(300);
                    view.startAnimation(fade);
                }
            }
            if (callback != null) {
                try {
                    callback.onSuccess(drawable);
                } catch (Throwable ex) {
                    callback.onError(ex, true);
                }
                callback.onFinished();
            }
        }

        private void failed(Throwable ex) {
            if (cancelled || !finished.compareAndSet(false, true)) return;
            if (stillBound()) {
                // A failure Drawable takes precedence over the resource id; with neither, the view
                // keeps the placeholder or blank set in start.
                if (options.getFailureDrawable() != null) {
                    view.setScaleType(options.getPlaceholderScaleType());
                    view.setImageDrawable(options.getFailureDrawable());
                } else if (options.getFailureDrawableId() != 0) {
                    view.setScaleType(options.getPlaceholderScaleType());
                    view.setImageResource(options.getFailureDrawableId());
                }
            }
            if (callback != null) {
                callback.onError(ex, false);
                callback.onFinished();
            }
        }

        @Override
        public void cancel() {
            // The view is left as it is; only the callback is told, and only if the task had not
            // finished yet.
            if (cancelled) return;
            cancelled = true;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (finished.compareAndSet(false, true) && callback != null) {
                        callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                        callback.onFinished();
                    }
                }
            });
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
