/*
 * Main screen that keeps three fragment singletons, home, orders and messages, in one container
 * and switches between them by hiding all and showing one. Tab clicks go through onClick to
 * showTab; a second click on the selected home tab instead flips home between its list and map
 * children. onResume recounts unread RongIM messages across all conversations into the badge on
 * the message tab. openMenu builds the avatar menu and maps each entry to an activity, sending
 * guests to login for the first two.
 */
package com.lordalix.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.activity.FeedbackActivity;
import com.lordalix.help.activity.LoginActivity;
import com.lordalix.help.activity.PersonalDataActivity;
import com.lordalix.help.activity.SetActivity;
import com.lordalix.help.activity.WalletActivity;
import com.lordalix.help.dialog.MenuDialog;
import com.lordalix.help.fragment.HomeFragment;
import com.lordalix.help.fragment.MsgFragment;
import com.lordalix.help.fragment.OrderFragment;
import com.lordalix.help.fragment.home.HomeListFragment;
import com.lordalix.help.fragment.home.HomeMapFragment;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 主界面: 首页, 订单, 消息三个标签. 再点首页标签在列表和地图间翻转.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BASEActivity {

    @ViewInject(R.id.tab_home)
    private View homeTab;
    @ViewInject(R.id.tab_order)
    private View orderTab;
    @ViewInject(R.id.tab_msg)
    private View msgTab;
    @ViewInject(R.id.unread_count)
    private TextView unreadCount;

    /**
     * Id of the tab on screen, set by showTab; onClick compares against it to tell a switch from a
     * repeated click.
     */
    private int currentTab;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the restored fragments, so they are
        // added only when there is no saved state.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.main_content, HomeFragment.getInstance(), "home");
            ft.add(R.id.main_content, OrderFragment.getInstance(), "order");
            ft.add(R.id.main_content, MsgFragment.getInstance(), "msg");
            ft.commit();
        }
        homeTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        msgTab.setOnClickListener(this);
        // Home is selected on every creation, including recreation, because currentTab is not
        // saved.
        showTab(R.id.tab_home);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_home:
            case R.id.tab_order:
            case R.id.tab_msg:
                // Example: on the order tab, clicking home calls showTab; clicking home again
                // flips list and map; clicking order while on order does nothing.
                if (v.getId() != currentTab) {
                    showTab(v.getId());
                } else if (v.getId() == R.id.tab_home) {
                    switchHomeMap();
                }
                break;
        }
    }

    private void showTab(int tabId) {
        currentTab = tabId;
        Fragment fragment;
        switch (tabId) {
            case R.id.tab_order:
                fragment = OrderFragment.getInstance();
                break;
            case R.id.tab_msg:
                fragment = MsgFragment.getInstance();
                break;
            // tab_home itself lands here, as does any id other than the order and message tabs.
            default:
                fragment = HomeFragment.getInstance();
                break;
        }
        // For each of the three known ids exactly one tab ends up selected, which drives its
        // highlight.
        homeTab.setSelected(tabId == R.id.tab_home);
        orderTab.setSelected(tabId == R.id.tab_order);
        msgTab.setSelected(tabId == R.id.tab_msg);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding all three and then showing the chosen one in one transaction leaves only that
        // fragment visible.
        ft.hide(HomeFragment.getInstance());
        ft.hide(OrderFragment.getInstance());
        ft.hide(MsgFragment.getInstance());
        ft.show(fragment);
        ft.commit();
    }

    /**
     * 首页在任务列表和任务地图之间翻转, 翻到地图时重新拉取地图上的任务
     */
    private void switchHomeMap() {
        HomeFragment home = HomeFragment.getInstance();
        // The visible child decides the direction; whenever the list is not visible, home flips to
        // the list.
        if (HomeListFragment.getInstance().isVisible()) {
            // Tasks for the map are fetched again only when flipping to the map; flipping back to
            // the list fetches nothing.
            home.requestHomeList("map", false, true);
            home.flipFragment(HomeMapFragment.getInstance());
        } else {
            home.flipFragment(HomeListFragment.getInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnreadCount();
    }

    /**
     * 重新统计全部会话的未读消息数, 显示在消息标签上
     */
    public void refreshUnreadCount() {
        // Without a RongIM instance the badge keeps whatever it showed before.
        if (RongIM.getInstance() == null) return;
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // Example: conversations with 3, 0 and 120 unread add up to 123, shown as "99+"; a
                // null result counts as 0 and hides the badge.
                int total = 0;
                if (o != null) {
                    // The untyped callback delivers an Object, cast here to the list of
                    // conversations.
                    for (Conversation conversation : (List<Conversation>) o) {
                        total += conversation.getUnreadMessageCount();
                    }
                }
                showUnreadCount(total);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void showUnreadCount(int total) {
        // INVISIBLE keeps the badge's space in the layout, so the tab does not shift when it
        // hides.
        if (total <= 0) {
            unreadCount.setVisibility(View.INVISIBLE);
        } else {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText(total > 99 ? "99+" : String.valueOf(total));
        }
    }

    /**
     * 首页头像打开的菜单: 个人资料, 我的钱包, 设置, 意见反馈. 个人资料和钱包要先登录.
     */
    public void openMenu() {
        final MenuDialog menu = new MenuDialog(this, getString(R.string.personal_data), getString(R.string.wallet),
                getString(R.string.set), getString(R.string.feedback));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login state is read at click time, not when the menu opens.
                boolean loggedIn = SessionManager.getInstance().isLoggedIn();
                Intent intent;
                // Positions follow the order of the titles given to MenuDialog: 0 personal data, 1
                // wallet, 2 settings, any other feedback.
                switch (position) {
                    case 0:
                        if (loggedIn) {
                            intent = new Intent(MainActivity.this, PersonalDataActivity.class);
                            UserSession session = UserSession.getInstance();
                            // The session's id, name, gender and location are passed to the
                            // personal data page as extras.
                            intent.putExtra("user_id", session.getUserId());
                            intent.putExtra("name", session.getUserName());
                            intent.putExtra("sex", session.getUserGender());
                            intent.putExtra("address", session.getUserLocation());
                        } else {
                            intent = new Intent(MainActivity.this, LoginActivity.class);
                        }
                        break;
                    case 1:
                        // Guests are sent to login instead of the wallet.
                        intent = new Intent(MainActivity.this, loggedIn ? WalletActivity.class : LoginActivity.class);
                        break;
                    case 2:
                        intent = new Intent(MainActivity.this, SetActivity.class);
                        break;
                    default:
                        intent = new Intent(MainActivity.this, FeedbackActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });
        menu.show();
    }
}
