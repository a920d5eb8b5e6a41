/*
 * Lists location POIs with the first row styled as the current location and the rest as nearby
 * places, and marks one row with a check image. selectedPosition is the shared state. getItemData
 * goes through selectItem, which records the position, and bindPoiItem compares each row against
 * it to pick the checked or unchecked drawable.
 */
package com.lordalix.help.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.services.core.PoiItem;
import com.mivovel.adapter.BaseAdapter;
import com.mivovel.bean.BaseData;
import com.mivovel.view.TextView;
import com.lordalix.help.R;

public class HomeNearAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the current-location row is checked before any other selection.
     */
    private int selectedPosition = 0;

    @Override
    public Object getItemData(int position) {
        // Reading an item also selects it, so any caller of getItemData moves the check mark. The
        // change shows only when rows are next bound, because selectItem itself does not refresh
        // the list.
        return selectItem(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 (current location); every other position is type 1 (nearby).
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int position, Object data, int type) {
        bindPoiItem((ViewHolder) holder, position, (PoiItem) data, type);
    }

    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int layout) {
        return createHolder(parent, position, layout);
    }

    public ViewHolder createHolder(ViewGroup parent, int position, int layout) {
        // Only layout 0 picks the current-location row; any other value inflates the nearby row.
        View view = layout == 0 ? BaseData.get().inflate(R.layout.item_adapter_search_location_current)
                : BaseData.get().inflate(R.layout.item_adapter_search_location_nearby);
        return new ViewHolder(view, layout);
    }

    public PoiItem selectItem(int position){
        selectedPosition = position;
        return (PoiItem) super.getItemData(position);
    }

    public void bindPoiItem(ViewHolder holder, int position, PoiItem poiItem, int layout){
        switch (layout){
            case 0:
                holder.currentLocation.setText(poiItem.getTitle());
                break;
            case 1:
                holder.nearbyLocation.setText(poiItem.getTitle());
                break;
        }

        if(selectedPosition == position){
            holder.checkImage.setImageDrawable(holder.checkImage.getContext().getResources().getDrawable(R.drawable.ic_check_sort_type));
        }else{
            holder.checkImage.setImageDrawable(holder.checkImage.getContext().getResources().getDrawable(R.drawable.ic_nuselect));
        }
    }

    public static class ViewHolder extends com.mivovel.adapter.ViewHolder {

        com.mivovel.view.TextView currentLocation;
        com.mivovel.view.TextView nearbyLocation;
        ImageView checkImage;

        public ViewHolder(View view, int layout) {
            super(view, layout);
            // Each layout finds only its own text view, so currentLocation is null in nearby rows
            // and nearbyLocation is null in the current row. bindPoiItem switches on the same
            // values.
            switch (layout){
                case 0:
                    checkImage = (ImageView) view.findViewById(R.id.check_image);
                    currentLocation = (com.mivovel.view.TextView) view.findViewById(R.id.current_location);
                    break;
                case 1:
                    nearbyLocation = (com.mivovel.view.TextView) view.findViewById(R.id.nearby_location);
                    checkImage = (ImageView) view.findViewById(R.id.check_image);
                    break;
            }
        }
    }
}
