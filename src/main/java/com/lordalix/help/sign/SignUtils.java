/*
 * Produces a request signature as the MD5 hash of the given content string.
 */
package com.lordalix.help.sign;

import com.mivovel.xutils.common.util.MD5;

/**
 * 支付和提现请求的签名
 */
public class SignUtils {

    /**
     * 对请求内容做 MD5 签名
     */
    public static String sign(String content) {
        return MD5.md5(content);
    }
}
