/*
 * Decrypts Base64 text with DES in ECB mode and PKCS5 padding, using a key built from a fixed
 * string, and returns the plaintext read as UTF-8. Bad Base64, a wrong key or broken padding
 * throws to the caller instead of returning a value.
 */
package com.lordalix.help.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 解密服务器下发的加密字段(Base64)
 */
public class DESUtil {
    private static final String KEY = "lordalix";

    public static String decryption(String text) throws Exception {
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
    }
}
