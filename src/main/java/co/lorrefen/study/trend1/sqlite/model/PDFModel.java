/*
 * Carries one downloaded PDF's row: title, file id, image link, download id, owner and two state
 * strings. isDownloadingFailed reads only the two states.
 */
package co.lorrefen.study.trend1.sqlite.model;

/**
 * One row of the offline downloads: a downloaded PDF. videoId is the server's file name and the
 * file is <videoId>.mp3.
 */
public class PDFModel {
    /**
     * Write-only here: there is a setter and no getter.
     */
    private int id;
    private String videoTitle;
    private String videoId;
    private String imageURL;
    private String downloadId;
    private String userId;
    /**
     * Compared as text with "1" in isDownloadingFailed; stored as a String, not a number.
     */
    private String downloadingState;
    private String encryptionState;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDownloadingState() {
        return downloadingState;
    }

    public void setDownloadingState(String downloadingState) {
        this.downloadingState = downloadingState;
    }

    public String getEncryptionState() {
        return encryptionState;
    }

    public void setEncryptionState(String encryptionState) {
        this.encryptionState = encryptionState;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A download that ended ("1") without its file being confirmed ("0").
     */
    public boolean isDownloadingFailed() {
        // The literals sit on the left, so a null state gives false rather than throwing. Only
        // exactly "1" with "0" reports failure; "1" with "1" or any null does not.
        return "1".equals(downloadingState) && "0".equals(encryptionState);
    }
}
