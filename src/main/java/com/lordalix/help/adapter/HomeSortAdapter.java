/*
 * Lists sort-type strings with a check image on the selected row. getItemData goes through
 * selectItem, so reading an item records its position in selectedPosition. bindSortType compares
 * each row against that position to show the checked or unselected drawable.
 */
package com.lordalix.help.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivovel.adapter.BaseAdapter;
import com.mivovel.bean.BaseData;
import com.mivovel.view.TextView;
import com.lordalix.help.R;

public class HomeSortAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first sort type is checked until another item is read.
     */
    private int selectedPosition = 0;

    @Override
    public Object getItemData(int position) {
        // Any call here moves the selection, which shows only after the rows are bound again.
        return selectItem(position);
    }

    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int position, Object data, int type) {
        bindSortType((ViewHolder) holder, position, (String) data, type);
    }

    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int layout) {
        return createHolder(parent, position, layout);
    }

    public ViewHolder createHolder(ViewGroup parent, int position, int layout) {
        View view = BaseData.get().inflate(R.layout.item_adapter_home_sort);
        return new ViewHolder(view, layout);
    }

    public void bindSortType(ViewHolder holder, int position, String sortType, int layout){
        holder.sortType.setText(sortType);
        if(selectedPosition == position){
            holder.checkImage.setImageDrawable(holder.checkImage.getContext().getResources().getDrawable(R.drawable.ic_check_sort_type));
        }else{
            holder.checkImage.setImageDrawable(holder.checkImage.getContext().getResources().getDrawable(R.drawable.ic_nuselect));
        }
    }

    public String selectItem(int position){
        selectedPosition = position;
        // Data items must be Strings; any other type throws ClassCastException here.
        return (String) super.getItemData(position);
    }

    public static class ViewHolder extends com.mivovel.adapter.ViewHolder {

        com.mivovel.view.TextView sortType;
        ImageView checkImage;

        public ViewHolder(View view, int layout) {
            super(view, layout);
            sortType = (com.mivovel.view.TextView) view.findViewById(R.id.sort_type);
            checkImage = (ImageView) view.findViewById(R.id.check_image);
        }
    }
}
