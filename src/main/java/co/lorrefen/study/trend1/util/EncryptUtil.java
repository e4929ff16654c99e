package co.lorrefen.study.trend1.util;

import java.io.File;

/**
 * File helpers for the offline download folders.
 */
public class EncryptUtil {

    /**
     * Deletes the directory with everything in it.
     */
    public static void deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
    }
}
