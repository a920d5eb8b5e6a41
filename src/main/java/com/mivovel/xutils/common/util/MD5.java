/*
 * Computes MD5 digests of strings and renders byte arrays as lowercase hex, two characters per
 * byte.
 */
package com.mivovel.xutils.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 摘要工具 */
public final class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5() {
    }

    /** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
    public static String md5(String string) {
        try {
            // Both checked exceptions are rethrown unchecked; MD5 and UTF-8 are required on every
            // Java platform, so callers need not handle them.
            return toHexString(MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits a negative byte carries: for 0xAB (-85)
            // the high nibble is 10 and the low 11, giving ab.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
