/*
 * Lets the user choose a place and returns its coordinates and title to the caller. On start,
 * loadNearbyLocations lists points of interest from a reverse geocode through MapUtil. Typing text
 * and pressing the right title item calls searchLocations instead, which geocodes the text and
 * lists points near the first address found. Both paths fill the same adapter and share
 * loadingDialog, which is created in loadNearbyLocations. Tapping a row stores selectedPosition
 * for the check mark, returns the "site" and "location" extras with RESULT_OK, and closes the
 * screen.
 */
package com.lordalix.help.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BaseData;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.utils.MapUtil;

import java.util.ArrayList;

@ContentView(R.layout.activity_select_location)
public class SelectLocationActivity extends BASEActivity implements AdapterView.OnItemClickListener {

    private PullListView listView;
    private ProgressBottomMessageDialog loadingDialog;
    /**
     * Tapped row index; -1 means no row shows the check icon.
     */
    private int selectedPosition = -1;

    /**
     * Injected search text field; its text drives searchLocations.
     */
    @ViewInject(R.id.search_content)
    private UserEditorView searchInput;

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        super.onViewCreated(bundle);
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        setRightA(getResources().getString(R.string.search));
        this.listView = (PullListView) getPullView();
        this.listView.setOnItemClickListener(this);
        // Also builds loadingDialog, which onRightItemClick later reuses, so it must run before
        // any search.
        this.loadNearbyLocations();
    }

    private void loadNearbyLocations() {
        this.loadingDialog = new ProgressBottomMessageDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.in_loading));
        loadingDialog.show();
        MapUtil.getLocationFromAmap(new MapUtil.OnRegeocodeQueryListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                super.onRegeocodeSearched(result, code);
                // Only result code 1000 is treated as a success; any other code shows the empty
                // view with the no-data label and image.
                if (code == 1000) {
                    // The points of interest around the reverse-geocoded spot become the list
                    // rows.
                    ArrayList<PoiItem> pois = (ArrayList<PoiItem>) result.getRegeocodeAddress().getPois();
                    getAbsAdapter().add(pois);
                    listView.showEmptyView(false);
                } else {
                    listView.setEmptyLabel(getString(R.string.list_no_data));
                    listView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
                    listView.showEmptyView(true);
                }
                // Dismissed on both branches, so the loading dialog closes whatever code comes
                // back.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onRightItemClick(View v, int position) {
        super.onRightItemClick(v, position);
        // Position 0 is the single right item, labelled with the search string in onViewCreated.
        if (position == 0) {
            // The text is trimmed here, so input made only of spaces counts as empty and shows the
            // prompt toast rather than searching.
            String input = searchInput.getEditText().getText().toString().trim();
            if (input == null || input.equals("")) {
                showToast(getResources().getString(R.string.input_nearby_location));
            } else {
                this.loadingDialog.setMessage(getResources().getString(R.string.in_search));
                this.loadingDialog.show();
                this.searchLocations();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        this.selectedPosition = i;
        LatLonPoint latLon = ((PoiItem) getAbsAdapter().getItemData(i)).getLatLonPoint();
        // Longitude comes first, then latitude, joined by a comma; a point at longitude 116.4 and
        // latitude 39.9 becomes "116.4,39.9".
        String site = String.valueOf(latLon.getLongitude() + "," + latLon.getLatitude() );
        Intent intent = new Intent();
        intent.putExtra("site", site);
        // The result's "location" extra is the title of the tapped point of interest.
        intent.putExtra("location", ((PoiItem) getAbsAdapter().getItemData(i)).getTitle());
        setResult(Activity.RESULT_OK, intent);
        getAbsAdapter().notifyDataSetChanged();
        onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    private void searchLocations() {
        // Clears the old rows first so the search results replace them instead of being appended.
        getAbsAdapter().clear();
        // Geocodes the raw field text; it is not trimmed here, unlike the emptiness check in
        // onRightItemClick.
        MapUtil.getLocationFromAmap(searchInput.getEditText().getText().toString(), new MapUtil.OnRegeocodeQueryListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {
                super.onGeocodeSearched(geocodeResult, code);
                // A non-1000 code or an empty address list both count as no result: a toast is
                // shown and the dialog closed.
                if (code != 1000 || geocodeResult.getGeocodeAddressList().size() == 0) {
                    showToast(getResources().getString(R.string.search_result_null));
                    loadingDialog.dismiss();
                } else {
                    // Only the first geocoded address is used; its coordinates feed a second,
                    // reverse query that supplies the nearby points.
                    GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                    MapUtil.getLocationFromAmap(SelectLocationActivity.this.toCoordinates(address.getLatLonPoint()), new MapUtil.OnRegeocodeQueryListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult result, int code) {
                            super.onRegeocodeSearched(result, code);
                            // A failed reverse query leaves the list empty, because it was cleared
                            // before the search started.
                            if (code == 1000) {
                                ArrayList<PoiItem> pois = (ArrayList<PoiItem>) result.getRegeocodeAddress().getPois();
                                getAbsAdapter().add(pois);
                            }
                        }
                    });
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Packs a point into a two-element array: index 0 holds the longitude and index 1 the
     * latitude, the same order as the "site" string.
     */
    public double[] toCoordinates(LatLonPoint latLonPoint) {
        double[] coordinates = new double[2];
        coordinates[0] = latLonPoint.getLongitude();
        coordinates[1] = latLonPoint.getLatitude();
        return coordinates;
    }

    @Override
    public void onBindItemView(ViewHolder holder, int position, Object item, int type) {
        bindLocationItemView((Holder) holder, position, (PoiItem) item, type);
    }

    public void bindLocationItemView(Holder holder, int position, PoiItem item, int type) {
        super.onBindItemView(holder, position, item, type);
        holder.nameText.setText(item.getTitle());
        // The tapped row shows ic_check_sort_type and every other row shows ic_nuselect; with
        // selectedPosition at -1 no row is checked.
        if (this.selectedPosition == position) {
            holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_sort_type));
        } else {
            holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_nuselect));
        }
    }

    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return createLocationHolder(parent, position, viewType);
    }

    public Holder createLocationHolder(ViewGroup parent, int position, int viewType) {
        // Each row is inflated from the nearby-location item layout and wrapped in a Holder.
        View view = BaseData.get().inflate(R.layout.item_adapter_search_location_nearby);
        return new Holder(view, viewType);
    }

    /**
     * Caches the row's title view and check image so that binding does not look them up again.
     */
    public static class Holder extends ViewHolder {

        TextView nameText;
        ImageView checkImage;

        public Holder(View view, int type) {
            super(view, type);
            this.nameText = (TextView) view.findViewById(R.id.nearby_location);
            this.checkImage = (ImageView) view.findViewById(R.id.check_image);
        }
    }
}
