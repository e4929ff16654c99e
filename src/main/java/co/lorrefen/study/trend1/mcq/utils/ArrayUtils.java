package co.lorrefen.study.trend1.mcq.utils;

import java.util.Arrays;

public class ArrayUtils {

    /**
     * The characters of text in sorted order: "ca" gives "ac".
     */
    public static String sortedString(String text) {
        char[] characters = text.toCharArray();
        Arrays.sort(characters);
        return new String(characters);
    }
}
