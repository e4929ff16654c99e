package co.lorrefen.study.trend1.type;

/**
 * The numbers the server sends as the redirectType of a banner.
 */
public enum RedirectType {
    REDIRECT_TO_COURSE(1),
    REDIRECT_TO_URL(2);

    private final int value;

    RedirectType(int value) {
        this.value = value;
    }

    public int getType() {
        return value;
    }
}
