/*
 * Runtime annotation that the HTTP manager reads on a result class; the named parser class is
 * instantiated for each response to turn its text into that type.
 */
package com.mivovel.xutils.http.annotation;

import com.mivovel.xutils.http.app.ResponseParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标在结果类型上，指定把响应内容转成该类型的解析器 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpResponse {
    Class<? extends ResponseParser> parser();
}
