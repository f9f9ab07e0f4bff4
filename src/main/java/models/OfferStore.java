/*
 * Pairs the two entries through plain getters and setters; callers check each for null before
 * reading its token or price.
 */
package models;

/**
 * The two pro subscription offers shown to the user, monthly and yearly. Either is null when the
 * store listed no matching offer.
 */
public class OfferStore {

    private OfferEntry monthly;
    private OfferEntry yearly;

    public OfferEntry getMonthly() {
        return monthly;
    }

    public void setMonthly(OfferEntry monthly) {
        this.monthly = monthly;
    }

    public OfferEntry getYearly() {
        return yearly;
    }

    public void setYearly(OfferEntry yearly) {
        this.yearly = yearly;
    }
}
