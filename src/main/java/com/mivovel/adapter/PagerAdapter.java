/*
 * Base ViewPager adapter that keeps items in an ArrayList and lets subclasses build one page view
 * per item through createView. Each page object is the view itself, added to the container on
 * instantiate and removed on destroy. When getCount is Integer.MAX_VALUE, as in an endless
 * subclass, instantiateItem folds the page number back into the list with modulo.
 * notifyDataSetChanged arms a counter so that the next getItemPosition calls report POSITION_NONE
 * and the pager rebuilds its pages.
 */
package com.mivovel.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class PagerAdapter<F> extends android.support.v4.view.PagerAdapter {

    /**
     * Adopted by reference from the constructor, setData and notifyDataSetChanged(list); no copy
     * is made.
     */
    private ArrayList<F> mList;

    /**
     * Number of upcoming getItemPosition calls that still answer POSITION_NONE.
     */
    private int mChildCount = 0;

    public PagerAdapter() {
        this(null);
    }

    public PagerAdapter(ArrayList<F> list) {
        if (list == null) {
            mList = new ArrayList<F>();
        } else {
            mList = list;
        }
        // Runs inside this constructor, before a subclass's field initializers and constructor
        // body, so an override sees only the fields it sets itself.
        onCreate(mList);
    }

    protected void onCreate(ArrayList<F> list) {

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Because instantiateItem returns the view itself, a page matches its object only when they
     * are equal.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Force the pager to recreate every child after a data change
        if (mChildCount > 0) {
            // Example: after a notify with 3 items, the next 3 queries return POSITION_NONE and
            // later ones fall back to the default answer, POSITION_UNCHANGED.
            mChildCount--;
            return PagerAdapter.POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        if (getCount() == Integer.MAX_VALUE) {
            position = position % mList.size();
        }
        View v = createView(position, parent, mList.get(position));
        parent.addView(v);
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // For an endless subclass this is Integer.MAX_VALUE, so POSITION_NONE keeps being returned
        // for that many queries.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }


    /**
     * Swaps the list without notifying the pager.
     */
    public void setData(@NonNull ArrayList<F> data) {
        mList = data;
    }

    public void notifyDataSetChanged(@NonNull ArrayList<F> data) {
        mList = data;
        notifyDataSetChanged();
    }

    public abstract View createView(int position, ViewGroup parent, F data);

    public void add(@NonNull F data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    public void add(int position, @NonNull F data) {
        mList.add(position, data);
        notifyDataSetChanged();
    }

    public void add(@NonNull final ArrayList<F> data) {
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public void add(@NonNull @SuppressWarnings("unchecked") F... data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            mList.add(data[i]);
        }
        notifyDataSetChanged();
    }

    public void remove(@NonNull F data) {
        mList.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range index is only printed, and the pager is still notified afterwards.
        try {
            mList.remove(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public boolean contains(@NonNull F data) {
        return mList.contains(data);
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public F getItemData(int position) {
        return mList.get(position);
    }

    public ArrayList<F> getList() {
        return mList;
    }
}
