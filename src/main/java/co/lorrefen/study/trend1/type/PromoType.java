package co.lorrefen.study.trend1.type;

/**
 * The numbers the server sends as the promoType of a validated promo code.
 */
public enum PromoType {
    FIXED(1),
    PERCENTAGE(2);

    private final int value;

    PromoType(int value) {
        this.value = value;
    }

    public int getType() {
        return value;
    }
}
