/*
 * Shows picture thumbnails in an AdapterView and draws a null list entry as an add-picture cell.
 * setPictures swaps in a new list and, using showAddButton, drops or appends the trailing entry
 * before notifying the view. getView turns each non-null entry into a 75dp square thumbnail.
 */
package com.lordalix.help.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovel.utils.Utils;
import com.lordalix.help.R;
import com.lordalix.help.utils.HUtils;

import java.util.LinkedList;

public class PictureAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so setPictures changes the caller's list in place. The constructor adds
     * no null, so the add cell appears only if the given list already holds one.
     */
    private LinkedList<String> pictures;
    private boolean showAddButton = true;
    private int maxCount = 3;

    public PictureAdapter(Context context, LinkedList<String> pictures){
        this.context = context;
        this.pictures = pictures;
    }

    public void setPictures(LinkedList<String> pictures) {
        this.pictures = pictures;

        // With the add cell showing and the size at maxCount + 1 = 4, the last entry is removed
        // and the add cell is hidden. While it is hidden, the next list gets a null appended and
        // the add cell returns, whatever the list's size.
        if(showAddButton){
            if(pictures.size() == (maxCount + 1)){
                pictures.removeLast();
                showAddButton = false;
            }
        }else{
            pictures.addLast(null);
            showAddButton = true;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures == null ? null : pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if(convertView == null){
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = imageView;
        }else{
            imageView = (ImageView) convertView;
        }

        // A null entry draws the add icon; any other entry is passed as a path to
        // HUtils.getImageThumbnail at 75dp per side.
        if(getItem(position) == null){
            imageView.setImageResource(R.drawable.ic_picture_add);
        }else{
            imageView.setImageBitmap(HUtils.getImageThumbnail((String) getItem(position), Utils.dipToPx(75), Utils.dipToPx(75)));
        }
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(Utils.dipToPx(75), Utils.dipToPx(75));
        linearParams.setMargins(14,14,14,14);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(linearParams));
        return convertView;
    }
}
