package com.lordalix.help.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lordalix.help.APP;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

import io.rong.imkit.RongContext;
import com.lordalix.help.fragment.msg.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * 融云会话界面
 */
public class ConversationActivity extends BASEActivity {
    private String targetId;
    private String targetIds;
    private Conversation.ConversationType conversationType;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setContentView(R.layout.activity_conversation);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        setBackDrawable(getResources().getDrawable(R.drawable.back));
        setTitle(getIntent().getData().getQueryParameter("title"));

        // The cache check avoids asking for user info that the chat context already holds.
        if (RongContext.getInstance().getUserInfoFromCache(getIntent().getData().getQueryParameter("targetId")) == null) {
            APP.getApp().getUserInfo(getIntent().getData().getQueryParameter("targetId"));
        }

        /*滑动返回*/
        setSlideBack(true);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        targetId = intent.getData().getQueryParameter("targetId");
        targetIds = intent.getData().getQueryParameter("targetIds");
        // The last path segment is upper-cased with Locale.ENGLISH to match the enum constant
        // names; for example "private" becomes PRIVATE. The fixed locale prevents locale-specific
        // case mapping from breaking the match. A segment with no matching constant makes valueOf
        // throw IllegalArgumentException.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ENGLISH));
        showConversation(conversationType, targetId);
    }

    private void showConversation(Conversation.ConversationType conversationType, String targetId) {
        ConversationFragment fragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .build();
        fragment.setUri(uri);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in rong_content rather than stacking a second one
        // on top.
        transaction.replace(R.id.rong_content, fragment);
        transaction.commit();
    }
}
