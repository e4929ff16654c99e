package com.downloader;

/**
 * A failed download: the server refused it, the connection broke, or the file could not be
 * written.
 */
public class Error {
}
