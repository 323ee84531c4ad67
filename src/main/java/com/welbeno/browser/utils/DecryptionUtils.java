package com.welbeno.browser.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 漫画源页面数据的解密
 */
public class DecryptionUtils {

    /**
     * AES/ECB/PKCS5Padding with the MD5 of key (UTF-8) as the 16-byte AES key. The input is
     * Base64, the output UTF-8 text. Throws when the key does not fit the data.
     */
    public static String decryptAES(String data, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(result, StandardCharsets.UTF_8);
    }
}
