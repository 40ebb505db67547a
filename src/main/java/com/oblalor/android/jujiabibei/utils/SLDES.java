package com.oblalor.android.jujiabibei.utils;

import java.security.Key;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the provider phone numbers that the server sends.
 */
public class SLDES {

    /**
     * Key shared with the server. DES uses its first 8 bytes (UTF-8).
     */
    public static final String desSecretKey = "desKey08";

    // Scheme: DES/ECB/PKCS5Padding, key = first 8 UTF-8 bytes of key, ciphertext as hex text, plain text UTF-8.
    public static String decrypt(String data, String key) throws Exception {
        if (data == null || data.length() % 2 != 0) {
            throw new IllegalArgumentException("not a hex DES text: " + data);
        }
        byte[] encrypted = new byte[data.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        Key secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return new String(cipher.doFinal(encrypted), "UTF-8");
    }
}
