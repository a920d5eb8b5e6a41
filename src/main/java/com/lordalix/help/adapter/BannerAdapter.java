/*
 * Supplies the pages of a cyclic ViewPager banner. For each data item, which must be a String
 * image source, it builds an ImageView, hands it to ImageUtils to load and stretches it with
 * FIT_XY to fill the page.
 */
package com.lordalix.help.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivovel.adapter.CyclePagerAdapter;
import com.mivovel.media.ImageUtils;

public class BannerAdapter extends CyclePagerAdapter {

    @Override
    public View createView(int position, ViewGroup parent, Object data) {
        // A data item that is not a String throws ClassCastException here.
        return createImageView(position, parent, (String) data);
    }

    public BannerAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    public View createImageView(int position, ViewGroup parent, String data){
        ImageView imageView = new ImageView(parent.getContext());
        ImageUtils.get().display(imageView, data);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
