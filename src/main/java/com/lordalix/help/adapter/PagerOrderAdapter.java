/*
 * Serves a fixed list of fragments as pager pages in list order, reading each page title from the
 * fragment's arguments under TITLE_KEY.
 */
package com.lordalix.help.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class PagerOrderAdapter extends FragmentPagerAdapter {

    public final static String TITLE_KEY = "title";
    private List<Fragment> fragments;

    public PagerOrderAdapter(FragmentManager fragmentManager, List<Fragment> fragments){
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each fragment must carry an arguments Bundle, or this throws NullPointerException; a
        // missing TITLE_KEY gives a null title.
        return fragments.get(position).getArguments().getString(TITLE_KEY);
    }
}
