/*
 * Sets the layout and view fields of an Activity, a fragment object or a View from annotations,
 * through reflection. findContentView walks up the class chain for the layout id. injectFields
 * then walks the declared fields of each class in the chain and assigns the views it finds,
 * searching through the Activity when one is passed and in a root view otherwise. The singleton
 * keeps no state between calls.
 */
package com.mivovel.xutils.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivovel.xutils.ViewInjector;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * ViewInjector 的实现：@ContentView 给出布局，@ViewInject 字段用 findViewById 赋值，父类中的也一并处理。
 */
public final class ViewInjectorImpl implements ViewInjector {

    private static final ViewInjectorImpl INSTANCE = new ViewInjectorImpl();

    private ViewInjectorImpl() {
    }

    public static ViewInjector getInstance() {
        return INSTANCE;
    }

    @Override
    public void inject(Activity activity) {
        int layoutId = findContentView(activity.getClass());
        // A result of 0 means no @ContentView anywhere in the chain, so the current content stays;
        // fields are still looked up in it.
        if (layoutId != 0) {
            activity.setContentView(layoutId);
        }
        injectFields(activity, null, activity);
    }

    @Override
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        View view = null;
        int layoutId = findContentView(fragment.getClass());
        if (layoutId != 0) {
            // Not attached: container only supplies layout parameters. Without @ContentView this
            // method returns null and injects nothing.
            view = inflater.inflate(layoutId, container, false);
            injectFields(fragment, view, null);
        }
        return view;
    }

    @Override
    public void inject(Object fragment, View view) {
        injectFields(fragment, view, null);
    }

    @Override
    public void inject(View view) {
        // The view is both the target and the root, so a custom View's fields are filled from its
        // own children.
        injectFields(view, view, null);
    }

    /** 子类的 @ContentView 优先，没有时找父类的 */
    private static int findContentView(Class<?> type) {
        // If a subclass has no @ContentView but its parent has one, the parent's id is returned.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView.value();
            }
        }
        return 0;
    }

    /** 控件在 root 中查找；activity 不为空时用 activity.findViewById */
    private static void injectFields(Object target, View root, Activity activity) {
        // Returns with no change when neither source is given, for example inject(fragment, null).
        if (root == null && activity == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                View view = activity != null ? activity.findViewById(inject.value()) : root.findViewById(inject.value());
                // When an id is not found, the field keeps its current value.
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
