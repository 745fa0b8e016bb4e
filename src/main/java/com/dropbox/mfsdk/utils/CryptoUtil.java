/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding under one fixed key
 * built when the class loads. CredentialStore Base64-encodes the encrypt output.
 */
package com.dropbox.mfsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the credentials the SDK remembers on the device.
 */
public class CryptoUtil {
    private static final SecretKeySpec KEY = new SecretKeySpec("mfsdk.credential".getBytes(StandardCharsets.UTF_8), "AES");

    public static byte[] encrypt(byte[] data) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) throws GeneralSecurityException {
        // A new Cipher on each call, so no cipher state is shared between calls; decrypting input
        // that isn't valid padded ciphertext throws.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        return cipher.doFinal(data);
    }
}
