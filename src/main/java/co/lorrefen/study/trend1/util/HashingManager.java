package co.lorrefen.study.trend1.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns a plain video link into the id used in intents, the download table and file names, and
 * back. The id is URL-safe Base64, so it holds no '/' and fits in a file name.
 */
public class HashingManager {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String getHashed(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String getUnHashed(String hashed) {
        return new String(Base64.decode(hashed, FLAGS), StandardCharsets.UTF_8);
    }
}
