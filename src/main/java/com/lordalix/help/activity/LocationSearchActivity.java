/*
 * Address search screen: a text box plus a pull-down list whose rows show a name, a check icon and
 * a divider. Pressing the right "search" item sends the typed text to MapUtil.getLocationFromAmap,
 * whose AMap callbacks receive geocode and reverse-geocode results. Rows are built through
 * createHolder and fillHolder, which the base adapter hooks onMakeViewHolder and onBindItemView
 * call.
 */
package com.lordalix.help.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BaseData;
import com.mivovel.utils.Log;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.utils.MapUtil;

import java.util.List;

/**
 * 地址搜索
 */
@ContentView(R.layout.activity_search_address)
public class LocationSearchActivity extends BASEActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.search_content)
    private UserEditorView searchInput;
    /**
     * This is the base class's pull view, taken in onViewCreated and given the item click
     * listener.
     */
    private PullListView listView;
    /**
     * Stays at its default 0, so row 0 is drawn with the checked icon.
     */
    private int selectedIndex;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        // Translucent status is set in the pre-create step, before the layout is shown.
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        setRightA(getResources().getString(R.string.search));
        listView = (PullListView) getPullView();
        listView.setOnItemClickListener(this);
        listView.setEmptyLabel(getString(R.string.list_no_data));
        listView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
        // The empty view is shown at the start because no rows have been added yet.
        listView.showEmptyView(true);
    }

    private void searchAddress(){
        String content = searchInput.getEditText().getText().toString();
        // Empty text sends no query.
        if(content != null && !content.equals("")){
            PoiSearch.Query query = new PoiSearch.Query("重庆","永川");
            String s = query.getCityLimit()+"";
            MapUtil.getLocationFromAmap(content, new MapUtil.OnRegeocodeQueryListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                    super.onGeocodeSearched(geocodeResult, i);
                    String name = geocodeResult.getGeocodeQuery().getLocationName();
                    String city = geocodeResult.getGeocodeQuery().getCity();
                    List<GeocodeAddress> list = geocodeResult.getGeocodeAddressList();

                }

                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    super.onRegeocodeSearched(regeocodeResult, i);
                    // Logs the province and city of the reverse-geocode result.
                    Log.i(regeocodeResult.getRegeocodeAddress().getProvince()+" "+regeocodeResult.getRegeocodeAddress().getCity()+"=================hahaha");
                }
            });
        }
    }

    @Override
    public void onRightItemClick(View v, int id) {
        super.onRightItemClick(v, id);
        // Id 0 is the search item set in onViewCreated.
        if(id == 0){
            searchAddress();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onBindItemView(ViewHolder holder, int position, Object item, int type) {
        // Items are plain Strings, and the holder is the Holder made by onMakeViewHolder.
        fillHolder((Holder) holder, position, (String) item, type);
    }

    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int type) {
        return createHolder(parent, position, type);
    }

    /**
     *
     * 填充视图和数据
     *
     */
    public void fillHolder(Holder holder , int position , String data , int type){
        super.onBindItemView(holder,position,data,type);
        holder.nameView.setText(data);
        // The selected row gets the check icon and every other row the unselected one.
        if(selectedIndex == position){
            holder.checkView.setImageDrawable(holder.checkView.getContext().getResources().getDrawable(R.drawable.ic_check_sort_type));
        }else{
            holder.checkView.setImageDrawable(holder.checkView.getContext().getResources().getDrawable(R.drawable.ic_nuselect));
        }
        // Hides the divider on the last row only: with 5 items, position 4 has none.
        if(getAbsAdapter().getCount() - 1 == position){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * 创建viewholder
     *
     */
    public Holder createHolder(ViewGroup parent , int position , int type){
        View convertView = BaseData.get().inflate(R.layout.item_adapter_search_list);
        return new Holder(convertView,type);
    }

    public class Holder extends ViewHolder{

        TextView nameView;
        ImageView checkView;
        View dividerView;

        /**
         * The row's three views are looked up once here and reused on each bind.
         */
        public Holder(View itemView, int viewType) {
            super(itemView, viewType);
            nameView = (TextView) itemView.findViewById(R.id.location_name);
            checkView = (ImageView) itemView.findViewById(R.id.check_image);
            dividerView = (View) itemView.findViewById(R.id.divier_line);
        }
    }
}
