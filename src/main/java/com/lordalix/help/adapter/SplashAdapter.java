/*
 * Pager adapter that turns each guide bitmap into one full-page ImageView.
 */
package com.lordalix.help.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivovel.adapter.PagerAdapter;

import java.util.ArrayList;

/**
 * 引导页适配器, 每页一张图片
 */
public class SplashAdapter extends PagerAdapter<Bitmap> {
    private Context context;

    public SplashAdapter(Context context, ArrayList<Bitmap> bitmaps) {
        super(bitmaps);
        this.context = context;
    }

    @Override
    public View createView(int position, ViewGroup parent, Bitmap data) {
        // A new ImageView is built for every page; views are not reused here.
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the page and crops the overflow while keeping the aspect ratio, so no
        // bars show.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(data);
        return imageView;
    }
}
