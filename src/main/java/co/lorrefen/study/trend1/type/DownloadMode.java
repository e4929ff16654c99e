package co.lorrefen.study.trend1.type;

/**
 * The numbers the server sends as the downloadMode of a PDF.
 */
public enum DownloadMode {
    DOWNLOAD_PUBLIC(1),
    DOWNLOAD_PRIVATE(2);

    private final int value;

    DownloadMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
