/*
 * Hosts two child fragments in one content container and switches between them from a radio group.
 * A single shared instance is created lazily by getInstance. On view creation it first calls
 * showFragment with a new release child, then adds the release and receive children under fixed
 * tags in one transaction and shows the release one. Radio checks go through findChild, which
 * prefers the child registered under a tag and otherwise uses the shared instance, and
 * showFragment then hides both children and shows the chosen one.
 */
package com.lordalix.help.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.fragment.order.ReceiveFragment;
import com.lordalix.help.fragment.order.ReleaseFragment;
import com.lordalix.help.support.BASEFragment;

@ContentView(R.layout.fragment_order)
public class OrderFragment extends BASEFragment implements RadioGroup.OnCheckedChangeListener{

    private static OrderFragment instance;

    /**
     * Creates the instance on the first call and checks again under the class lock, so two threads
     * making the first call at once still get one instance.
     */
    public static OrderFragment getInstance() {
        if (instance == null) {
            synchronized (OrderFragment.class) {
                if (instance == null) {
                    instance = new OrderFragment();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        showFragment(new ReleaseFragment());
        initChildFragments(savedInstanceState);
    }

    private void initChildFragments(Bundle savedInstanceState) {
        RadioGroup materialRadioGroup = (RadioGroup) findViewById(R.id.radio_group_order);
        materialRadioGroup.setOnCheckedChangeListener(this);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        ReleaseFragment releaseFragment;
        ReceiveFragment receiveFragment;
        if (savedInstanceState != null) { //activity重启后重新拿到重建的Fragment
            releaseFragment = (ReleaseFragment) fm.findFragmentByTag("releaseFragment");
            receiveFragment = (ReceiveFragment) fm.findFragmentByTag("receiveFragment");
            // The restored children are removed and added back under the same tags in this one
            // transaction.
            transaction.remove(releaseFragment);
            transaction.remove(receiveFragment);
        } else {
            releaseFragment = ReleaseFragment.getInstance();
            receiveFragment = ReceiveFragment.getInstance();
        }

        // Both children share one container, and only hide and show decide which one is visible.
        transaction.add(R.id.content, releaseFragment, "releaseFragment");
        transaction.add(R.id.content, receiveFragment, "receiveFragment");
        transaction.commit();
        showFragment(releaseFragment);
    }

    /**
     * Hides both child instances held under their tags (the shared ones until they are attached)
     * and then shows the given one, so it is the only visible child when it is one of them.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(findChild("releaseFragment", ReleaseFragment.getInstance()));
        transaction.hide(findChild("receiveFragment", ReceiveFragment.getInstance()));
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Returns the child registered under the tag, or the fallback when the manager has none yet,
     * for example before the add transaction has run.
     */
    private Fragment findChild(String tag, Fragment fallback) {
        Fragment found = getChildFragmentManager().findFragmentByTag(tag);
        return found != null ? found : fallback;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Ids other than the two buttons change nothing.
        switch (checkedId) {
            case R.id.release_btn:
                showFragment(findChild("releaseFragment", ReleaseFragment.getInstance()));
                break;
            case R.id.receive_btn:
                showFragment(findChild("receiveFragment", ReceiveFragment.getInstance()));
                break;
        }
    }
}
