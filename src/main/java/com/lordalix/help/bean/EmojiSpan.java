/*
 * Shows a drawable resource inline in text as an ImageSpan, building its bitmap once during
 * construction from the context held by BaseData. Each overload funnels into the four-argument
 * constructor, defaulting alignment to ALIGN_BOTTOM and start/end to -1 when no position is given.
 * The resource id and positions are only stored for callers to read back; drawing does not use
 * them.
 */
package com.lordalix.help.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.style.ImageSpan;

import com.mivovel.bean.BaseData;

/**
 * 用于表情图标的SPAN，继承自ImageSpan
 */
public class EmojiSpan extends ImageSpan {
    /**
     * 资源文件id
     */
    @DrawableRes
    private int resId;
    /**
     * 标记图标位置
     */
    private int start = -1, end = -1;

    /**
     * newBitmap runs inside the super argument list because super must come first, so BaseData's
     * context must already be available when a span is built.
     */
    public EmojiSpan(@DrawableRes int resId, int start, int end, int verticalAlignment) {
        super(BaseData.get().getContext(), newBitmap(resId), verticalAlignment);
        this.resId = resId;
        this.start = start;
        this.end = end;
    }

    public EmojiSpan(@DrawableRes int resId) {
        this(resId, ALIGN_BOTTOM);
    }

    public EmojiSpan(@DrawableRes int resId, int verticalAlignment) {
        this(resId, -1, -1, verticalAlignment);
    }

    public EmojiSpan(@DrawableRes int resId, int start, int end) {
        this(resId, start, end, ALIGN_BOTTOM);
    }

    public int getResId() {
        return resId;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * 新建一个图标
     */
    private static Bitmap newBitmap(@DrawableRes int resId) {
        Drawable drawable = BaseData.get().getContext().getResources().getDrawable(resId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables get 2-byte RGB_565 pixels; any other opacity keeps alpha with 4-byte
        // ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        // A drawable without an intrinsic size reports -1 or 0, and then the null bitmap is passed
        // to ImageSpan unchanged.
        if (width > 0 && height > 0) {
            // The bitmap is 8 pixels wider than the drawable, which is painted at the left,
            // leaving an unpainted strip as spacing on the right; a 48x48 icon gives a 56x48
            // bitmap.
            bitmap = Bitmap.createBitmap(width + 8, height, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
