/*
 * Reuses the refresh header's layout for the load-more footer, passing pull-up, release and
 * loading strings to the protected constructor.
 */
package com.lordalix.help.view;

import com.lordalix.help.R;

/**
 * 帮帮列表的上拉加载更多的底部
 */
public class HelpLoadingLayoutFooter extends HelpLoadingLayoutHeader {

    public HelpLoadingLayoutFooter() {
        super(R.string.pull_up_load, R.string.pull_release_load, R.string.pull_loading);
    }
}
