package im.fenqi.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with the standard javax.crypto AES.
 */
public class CryptoUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() {
    }

    /**
     * Encrypts the UTF-8 bytes of plainText with AES-128/CBC/PKCS5Padding. The key is the first
     * 16 bytes of SHA-256 over the UTF-8 bytes of key. A fresh random 16-byte IV is put in front
     * of the cipher text, and IV + cipher text are returned as URL-safe Base64 without padding or
     * line breaks, so the result can go into a URL query unescaped.
     * To decrypt: Base64-decode (URL-safe), split off the first 16 bytes as IV, derive the key
     * the same way and run AES/CBC/PKCS5Padding in decrypt mode.
     */
    public static String encrypt(String plainText, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(
                    MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), 16);
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));

            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            // AES/CBC/PKCS5Padding and SHA-256 are required on every Android platform.
            throw new IllegalStateException("AES encryption unavailable", e);
        }
    }
}
