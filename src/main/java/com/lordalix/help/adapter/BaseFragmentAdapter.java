/*
 * Feeds a FragmentPagerAdapter from a fragment list the caller supplies, using list order as page
 * order and each fragment's arguments as the source of its tab title.
 */
package com.lordalix.help.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class BaseFragmentAdapter extends FragmentPagerAdapter {

    public final static String TITLE_KEY = "title";
    private List<Fragment> fragments;

    public BaseFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments){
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
    public CharSequence getPageTitle(int position) {
        // Every fragment needs an arguments Bundle, or this throws NullPointerException; a Bundle
        // without TITLE_KEY gives a null title.
        return fragments.get(position).getArguments().getString(TITLE_KEY);
    }

}
