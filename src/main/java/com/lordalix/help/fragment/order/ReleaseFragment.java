/*
 * Builds the task-release screen: a tab strip above a pull view pager that holds three child pages
 * of released tasks (awaiting appointment, ongoing and completed). When onViewCreated runs,
 * setupTabs creates the pages with their titles, puts them in an adapter on the child fragment
 * manager, sets it on the inner ViewPager and links the tabs to it.
 */
package com.lordalix.help.fragment.order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.mivovel.view.pull.PullViewPager;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.adapter.BaseFragmentAdapter;
import com.lordalix.help.fragment.order.release.ReleaseCompleteFragment;
import com.lordalix.help.fragment.order.release.ReleaseProgressFragment;
import com.lordalix.help.fragment.order.release.ReleaseWaitFragment;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.utils.HUtils;

import java.util.ArrayList;

/**
 * 发起中心的Fragment
 */
@ContentView(R.layout.fragment_order_sub)
public class ReleaseFragment extends BASEFragment {

    /**
     * Created lazily by getInstance and returned unchanged to every later caller.
     */
    private static ReleaseFragment instance;

    /**
     * Filled by view injection from the view_pager id; setupTabs uses the ViewPager it wraps
     * through getPullView.
     */
    @ViewInject(R.id.view_pager)
    private PullViewPager viewPager;

    @ViewInject(R.id.tab)
    private TabLayout tabLayout;

    /**
     * The first check avoids the lock once the instance exists. The second check, inside the lock,
     * stops a thread that was waiting from creating a second instance.
     */
    public static ReleaseFragment getInstance() {
        if (instance == null) synchronized (ReleaseFragment.class) {
            if (instance == null) instance = new ReleaseFragment();
        }
        return instance;
    }

    @Override protected void onViewCreated(Bundle savedInstanceState) {
        setupTabs();
    }

    private void setupTabs() {
        // The order in the list gives the tabs: awaiting appointment at 0, ongoing at 1, completed
        // at 2, each titled through its newInstance argument.
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(ReleaseWaitFragment.newInstance(getResources().getString(R.string.await_apppintment)));
        fragmentList.add(ReleaseProgressFragment.newInstance(getResources().getString(R.string.ongoing)));
        fragmentList.add(ReleaseCompleteFragment.newInstance(getResources().getString(R.string.completed)));
        // Pages are owned by the child fragment manager, so they follow this fragment's lifecycle.
        BaseFragmentAdapter adapter = new BaseFragmentAdapter(getChildFragmentManager(), fragmentList);
        PullViewPager pullViewPager = viewPager;
        pullViewPager.getPullView().setAdapter(adapter);
        //预加载全部页面
        viewPager.getPullView().setOffscreenPageLimit(fragmentList.size());
        // With the offscreen limit equal to the page count (3), no page is destroyed when tabs
        // change. The tabs are linked after the adapter is in place so each page gets a tab.
        tabLayout.setupWithViewPager(viewPager.getPullView());
        // Applied after the tabs have been created by the line above.
        HUtils.setTabLayoutWidth(tabLayout, 55);
    }
}
