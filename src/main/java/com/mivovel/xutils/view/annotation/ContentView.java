/*
 * Retained at runtime for ViewInjectorImpl, which takes the one on the nearest class when walking
 * up from the subclass.
 */
package com.mivovel.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 布局 id：Activity 用它 setContentView，Fragment 用它 inflate */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
