/*
 * Retained at runtime; injection skips static and final fields, and leaves the field unchanged
 * when the id is not found.
 */
package com.mivovel.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 控件 id：注入时用 findViewById 找到并赋给该字段 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
