package com.downloader;

/**
 * Part of the stand-in for the PRDownloader library (see PRDownloader).
 *
 * A failed download: the server refused it, the connection broke, or the file could not be
 * written.
 */
public class Error {
}
