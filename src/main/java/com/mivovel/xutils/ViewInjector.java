/*
 * Declares view injection for an activity, a fragment or a plain view. The fragment is typed as
 * Object.
 */
package com.mivovel.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ViewInjector {

    void inject(Activity activity);

    /**
     * This variant returns a View built with the given inflater and container.
     */
    View inject(Object fragment, LayoutInflater inflater, ViewGroup container);

    void inject(Object fragment, View view);

    void inject(View view);

}
