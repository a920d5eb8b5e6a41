/*
 * Marks an entity field as a table column; name is the column name used both in SQL and in
 * ContentValues.
 */
package com.mivovel.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列。isId 为 true 的列是主键；property 原样附加在建表语句的列定义之后。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    String property() default "";
}
