package studyserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the replacement of the app's backend (see StudyServer).
 *
 * Encrypts the video links the server sends, the way the app's ApiCrypter decrypts them:
 * AES/CBC/PKCS5Padding under a shared key and IV, in Base64.
 */
class LinkCipher {
    private static final byte[] KEY = "lorrefenStudyKey".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "lorrefenStudyIv0".getBytes(StandardCharsets.UTF_8);

    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
