/*
 * Turns UTF-8 text into Base64 ciphertext and back. Both public methods share run, which builds
 * the key from the key string's UTF-8 bytes and picks the cipher mode by whether an IV is given.
 */
package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with PKCS5 padding over Base64 text: CBC with the given IV, ECB when the IV is null. A key or
 * text that does not fit gives null.
 */
public class AESCrypt {

    private static final String TAG = "DBT-AESCrypt";

    public static String encrypt(String data, String key, String iv) {
        try {
            // The key's UTF-8 bytes must number 16, 24 or 32, and a CBC IV's 16, or init throws
            // and the catch returns null; a null data or key throws NullPointerException, which is
            // also caught.
            byte[] out = run(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key, iv);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            DBTLogger.LogE(TAG, "encrypt: " + e);
            return null;
        }
    }

    public static String decrypt(String data, String key, String iv) {
        try {
            // NO_WRAP matches encrypt's output; malformed Base64 throws IllegalArgumentException,
            // and a wrong key usually fails the padding check in doFinal, both giving null.
            byte[] out = run(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), key, iv);
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            DBTLogger.LogE(TAG, "decrypt: " + e);
            return null;
        }
    }

    private static byte[] run(int mode, byte[] input, String key, String iv) throws GeneralSecurityException {
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher;
        if (iv == null) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, spec);
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, spec, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        }
        return cipher.doFinal(input);
    }
}
