package co.lorrefen.study.trend1.details.dang;

/**
 * The format of a YouTube stream that YtFile pairs with its URL.
 */
public class Format {
}
