package co.lorrefen.study.trend1.details;

/**
 * A stream the user may choose; isSelected is "1" for a chosen one and "0" otherwise.
 */
public class StreamDetail {
    private String id;
    private String streamName;
    private String description;
    private String streamImage;
    private String isSelected;

    public String getId() {
        return id;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getDescription() {
        return description;
    }

    public String getStreamImage() {
        return streamImage;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }
}
