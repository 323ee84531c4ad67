package com.welbeno.browser.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据的解密
 */
public class ApiEncryptUtils {

    /**
     * The API's AES key, also used as the IV. The server encrypts with the same 16 bytes.
     */
    public static final String KEY = "Wb3kQ9zL7mX2pR5t";

    /**
     * Base64 of AES/CBC/PKCS5Padding ciphertext to the UTF-8 JSON it holds.
     */
    public static String decryptData(String data) throws Exception {
        byte[] keyBytes = KEY.getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(result, StandardCharsets.UTF_8);
    }
}
