/*
 * Pairs a fixed Format with a URL that can be replaced later, and uses both fields for equality,
 * hashing and toString.
 */
package co.lorrefen.study.trend1.details.dang;

public class YtFile {

    private final Format format;
    private String url;

    /**
     * Package-private, so instances are created only by code in this package.
     */
    YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * Deprecated alias that returns the same object as getFormat.
     */
    @Deprecated
    public Format getMeta() {
        return format;
    }

    public void setUrl(String newUrl) {
        this.url = newUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YtFile ytFile = (YtFile) o;

        // Null-safe comparison: two null formats or two null URLs count as equal.
        if (format != null ? !format.equals(ytFile.format) : ytFile.format != null) return false;
        return url != null ? url.equals(ytFile.url) : ytFile.url == null;
    }

    @Override
    public int hashCode() {
        int result = format != null ? format.hashCode() : 0;
        // Hash uses the same two fields as equals, so a call to setUrl changes the hashCode of an
        // object already stored in a hash-based collection.
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "YtFile{" +
                "format=" + format +
                ", url='" + url + '\'' +
                '}';
    }
}
