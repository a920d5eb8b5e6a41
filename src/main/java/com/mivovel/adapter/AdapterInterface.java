/*
 * Two-step row contract used by BaseAdapter.getView: create a ViewHolder only when no row is
 * recycled, then bind data to it each time.
 */
package com.mivovel.adapter;

import android.view.ViewGroup;

public interface AdapterInterface<ViewHolder extends com.mivovel.adapter.ViewHolder, AdapterData> {

    ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType);

    void onBindItemView(ViewHolder vh, int position, AdapterData data, int viewType);
}
