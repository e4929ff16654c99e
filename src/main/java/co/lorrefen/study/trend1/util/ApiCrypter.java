package co.lorrefen.study.trend1.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the video links the server sends: Base64 of AES/CBC/PKCS5Padding ciphertext under the
 * key and IV that the server uses too.
 */
public class ApiCrypter {
    private static final byte[] KEY = "lorrefenStudyKey".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "lorrefenStudyIv0".getBytes(StandardCharsets.UTF_8);

    /**
     * The plain link, or "" when the text is not a link encrypted this way.
     */
    public static String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
