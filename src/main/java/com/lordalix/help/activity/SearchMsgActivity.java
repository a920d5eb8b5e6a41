/*
 * Message search screen whose cancel text closes the page. onViewCreated sets the title and
 * registers the activity as the cancel view's click listener. onClick passes each click to the
 * base class first and calls onBackPressed only when the id is cancel_search.
 */
package com.lordalix.help.activity;

import android.os.Bundle;
import android.view.View;

import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

@ContentView(R.layout.activity_message_search)
public class SearchMsgActivity extends BASEActivity{

    @ViewInject(R.id.cancel_search)
    private TextView cancelSearchView; //取消文本

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        super.onViewCreated(bundle);
        setTitle(getResources().getString(R.string.message));
        cancelSearchView.setOnClickListener(this);
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; ids other than cancel_search need nothing more
        // here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.cancel_search:
                onBackPressed();
                break;
        }
    }
}
