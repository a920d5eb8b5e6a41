/*
 * Lists user labels by their type text, coloring the selected one blue and the rest light gray,
 * and hides the divider under the final row. getItemData goes through selectItem, so reading an
 * item sets selectedPosition, which bindLabel checks on the next bind.
 */
package com.lordalix.help.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.mivovel.adapter.BaseAdapter;
import com.mivovel.bean.BaseData;
import com.mivovel.view.TextView;
import com.lordalix.help.R;
import com.lordalix.help.bean.UserLabel;

public class LabelAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so no label is highlighted until an item is read.
     */
    private int selectedPosition = -1;

    @Override
    public Object getItemData(int position) {
        return selectItem(position);
    }

    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int position, Object data, int type) {
        bindLabel((ViewHolder) holder, position, (UserLabel.Data) data, type);
    }

    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int layout) {
        return createHolder(parent, position, layout);
    }

    public ViewHolder createHolder(ViewGroup parent, int position, int layout) {
        View view = BaseData.get().inflate(R.layout.item_adapter_label_list);
        return new ViewHolder(view, layout);
    }

    public UserLabel.Data selectItem(int position){
        selectedPosition = position;
        return (UserLabel.Data) super.getItemData(position);
    }

    public void bindLabel(ViewHolder holder, int position, UserLabel.Data label, int layout){
        holder.labelType.setText(label.getLabelType_type());
        // Only the final row hides its divider: with 5 labels, position 4 hides it and positions 0
        // to 3 show it. Both branches set visibility because holders are reused.
        if(getCount() - 1 == position){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Color is set in both branches for the same reason, so a recycled holder never keeps a
        // previous row's highlight.
        if(selectedPosition == position){
            holder.labelType.setTextColor(holder.labelType.getContext().getResources().getColor(R.color.blue_text));
        }else{
            holder.labelType.setTextColor(holder.labelType.getContext().getResources().getColor(R.color.light_gray_text));
        }
    }

    public static class ViewHolder extends com.mivovel.adapter.ViewHolder {

        com.mivovel.view.TextView labelType;
        View divider;

        public ViewHolder(View view, int layout) {
            super(view, layout);
            labelType = (com.mivovel.view.TextView) view.findViewById(R.id.label_type);
            divider = view.findViewById(R.id.line);
        }
    }
}
