/*
 * Wraps a row view and also stores the view type and position given when it was created, so
 * binding code can read the type back later.
 */
package com.mivovel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
    
	private int viewType;
	private View rootView;
	private int position;
    
    public ViewHolder(View rootView, int viewType) {
    	// -1 is the position when none is given.
    	this(rootView,viewType,-1);
    }
    
    public ViewHolder(View rootView, int viewType, int position) {
    	super(rootView);
		this.viewType = viewType;
		this.rootView = rootView;
		this.position = position;
	}

    public int getItemPosition() {
		return position;
	}
    
    public View getRootView() {
		return rootView;
	}

    public int getViewType() {
		return viewType;
	}
}
