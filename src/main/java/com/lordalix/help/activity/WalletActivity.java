/*
 * Wallet screen with two swipeable pages, a wallet page and a bank-card page, linked to a tab bar.
 * The right title item opens payment management, and going back plays a horizontal slide
 * animation.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mivovel.enumerate.AnimationType;
import com.mivovel.view.pull.PullViewPager;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.adapter.PagerOrderAdapter;
import com.lordalix.help.fragment.wallet.BankCardsFragment;
import com.lordalix.help.fragment.wallet.WalletFragment;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.utils.HUtils;

import java.util.ArrayList;

/**
 * 我的钱包
 */
@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BASEActivity {

    @ViewInject(R.id.tab)
    private TabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private PullViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private PagerOrderAdapter pagerAdapter;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        setTitle(getResources().getString(R.string.wallet));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        setRightA(getResources().getString(R.string.manage));

        setupPages();
    }

    @Override
    public void onRightItemClick(View v, int id) {
        super.onRightItemClick(v, id);
        // Only item id 0 is handled; any other id does nothing beyond the base class.
        if (id == 0) startActivity(new Intent(this, PayManageActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    //============================================================================pager================================================
    private void setupPages() {

        // List order fixes page order: index 0 is the wallet page, index 1 the bank-card page.
        fragments.add(WalletFragment.newInstance(getString(R.string.zero_money)));
        fragments.add(BankCardsFragment.newInstance(getString(R.string.bank_cards)));

        pagerAdapter = new PagerOrderAdapter(getSupportFragmentManager(), fragments);
        viewPager.getPullView().setAdapter(pagerAdapter);
        // The limit equals the page count (2), so neither fragment is destroyed when the user
        // switches tabs.
        viewPager.getPullView().setOffscreenPageLimit(fragments.size());

        tabLayout.addTab(tabLayout.newTab().setText("Tab1"), 0);
        tabLayout.addTab(tabLayout.newTab().setText("Tab2"), 1);

        // setupWithViewPager rebuilds the tabs from the adapter, so the "Tab1" and "Tab2" tabs
        // added above are replaced by the adapter's pages.
        tabLayout.setupWithViewPager(viewPager.getPullView());

        HUtils.setTabLayoutWidth(tabLayout, 55);
    }
}
