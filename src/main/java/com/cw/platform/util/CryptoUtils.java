package com.cw.platform.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Parameters for the platform's web pages, keyed with the init answer's content: encode encrypts
 * them (AES, key = MD5 of the key text) into URL-safe Base64; sign appends an MD5 signature.
 */
public class CryptoUtils {

    public static String encode(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key == null ? "" : key), "AES"));
        byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** params + "&sign=" + hex MD5 of params followed by key. */
    public static String sign(String params, String key) throws Exception {
        byte[] d = md5(params + (key == null ? "" : key));
        StringBuilder sb = new StringBuilder(params).append("&sign=");
        for (byte b : d) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
    }
}
