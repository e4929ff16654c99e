package co.lorrefen.study.trend1.details;

/**
 * A validated promo code: a fixed amount or a percentage off, as its promoType says.
 */
public class PromoDetail {
    private String id;
    private int promoType;
    private float promoValue;
    private float promoPercentage;

    public String getId() {
        return id;
    }

    public int getPromoType() {
        return promoType;
    }

    public float getPromoValue() {
        return promoValue;
    }

    public float getPromoPercentage() {
        return promoPercentage;
    }
}
