/*
 * Read-only holder for a social link's name, image and URL; the class never assigns them itself.
 */
package co.lorrefen.study.trend1.details;

public class SocialLinkDetail {
    private String name;
    private String image;
    private String url;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
