/*
 * Holds the settings for one image load. Builder changes a private ImageOptions through chained
 * setters. build() hands that instance out and keeps a field-by-field copy to go on editing, so
 * later setter calls never reach options that were already built. Callers then read the values
 * through the getters, and cacheKey folds the decode-related ones into a memory-cache key.
 */
package com.mivovel.xutils.image;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 图片加载的配置，用 {@link Builder} 创建。
 */
public class ImageOptions {

    /**
     * Uses only the field initializers: size 0x0, no crop, radius 0, memory cache on, GIF ignored,
     * CENTER_INSIDE placeholders and CENTER_CROP images.
     */
    public static final ImageOptions DEFAULT = new ImageOptions();

    // 解码的最大宽高，0 表示按控件或屏幕大小
    private int width;
    private int height;
    // true 时按 width x height 居中裁剪
    private boolean crop;
    // 圆角半径（像素）
    private int radius;
    private boolean useMemCache = true;
    private boolean fadeIn;
    private Animation animation;
    private boolean ignoreGif = true;
    private boolean cacheThumbnail;
    private int loadingDrawableId;
    private int failureDrawableId;
    private Drawable failureDrawable;
    private ImageView.ScaleType placeholderScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;

    /**
     * Not public, so outside this package and subclasses, instances come only from Builder or
     * DEFAULT.
     */
    protected ImageOptions() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isCrop() {
        return crop;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isUseMemCache() {
        return useMemCache;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    public Animation getAnimation() {
        return animation;
    }

    public boolean isIgnoreGif() {
        return ignoreGif;
    }

    public boolean isCacheThumbnail() {
        return cacheThumbnail;
    }

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public Drawable getFailureDrawable() {
        return failureDrawable;
    }

    public ImageView.ScaleType getPlaceholderScaleType() {
        return placeholderScaleType;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    /** 区分内存缓存中不同解码结果的键 */
    String cacheKey(String url) {
        // Only the URL, size, crop and radius go into the key, so options differing in anything
        // else share one cached result. For example, "a.png" at 100x80 with crop and radius 8
        // gives "a.png#100x80cr8"; without crop it gives "a.png#100x80r8".
        return url + "#" + width + "x" + height + (crop ? "c" : "") + "r" + radius;
    }

    public static class Builder {
        protected ImageOptions options;

        public Builder() {
            options = new ImageOptions();
        }

        public ImageOptions build() {
            // Returns the instance the setters filled and swaps in a copy for the builder to keep
            // editing. Without the swap, calling a setter after build() would change options that
            // are already in use, and calling build() twice would return the same object.
            ImageOptions built = options;
            options = copy(built);
            return built;
        }

        /**
         * Copies are shallow: the Animation and the failure Drawable are the same objects in both
         * instances. Any new field must be added here, or options from a second build() fall back
         * to that field's initializer.
         */
        private static ImageOptions copy(ImageOptions o) {
            ImageOptions c = new ImageOptions();
            c.width = o.width;
            c.height = o.height;
            c.crop = o.crop;
            c.radius = o.radius;
            c.useMemCache = o.useMemCache;
            c.fadeIn = o.fadeIn;
            c.animation = o.animation;
            c.ignoreGif = o.ignoreGif;
            c.cacheThumbnail = o.cacheThumbnail;
            c.loadingDrawableId = o.loadingDrawableId;
            c.failureDrawableId = o.failureDrawableId;
            c.failureDrawable = o.failureDrawable;
            c.placeholderScaleType = o.placeholderScaleType;
            c.imageScaleType = o.imageScaleType;
            return c;
        }

        /** 解码的最大宽高，(0, 0) 表示按控件或屏幕大小 */
        public Builder setSize(int width, int height) {
            // Both values are taken as given, with no range check.
            options.width = width;
            options.height = height;
            return this;
        }

        /** true 时按设置的宽高居中裁剪，否则只按比例缩小 */
        public Builder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        public Builder setRadius(int radius) {
            options.radius = radius;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public Builder setFadeIn(boolean fadeIn) {
            options.fadeIn = fadeIn;
            return this;
        }

        /** 图片显示时播放的动画，设置后代替渐显 */
        public Builder setAnimation(Animation animation) {
            options.animation = animation;
            return this;
        }

        /** 是否把 GIF 当作静态图片；这里 GIF 总是解码为第一帧 */
        public Builder setIgnoreGif(boolean ignoreGif) {
            options.ignoreGif = ignoreGif;
            return this;
        }

        /** true 时本地图片缩小解码后的缩略图保存到磁盘缓存，下次直接读取 */
        public Builder setCacheThumbnail(boolean cacheThumbnail) {
            options.cacheThumbnail = cacheThumbnail;
            return this;
        }

        public Builder setLoadingDrawableId(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            options.failureDrawableId = failureDrawableId;
            return this;
        }

        public Builder setFailureDrawable(Drawable failureDrawable) {
            options.failureDrawable = failureDrawable;
            return this;
        }

        public Builder setPlaceholderScaleType(ImageView.ScaleType placeholderScaleType) {
            options.placeholderScaleType = placeholderScaleType;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType imageScaleType) {
            options.imageScaleType = imageScaleType;
            return this;
        }
    }
}
