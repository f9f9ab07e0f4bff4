/*
 * Plain holder filled field by field through setters. Amounts stay as a long of micros, so prices
 * divide without floating-point rounding; e.g. a yearly 29,990,000 over 12 months is 2,499,166
 * micros per month in integer division.
 */
package models;

/**
 * One subscription offer as PurchaseHelper reads it from the store's product details: the token
 * that starts its purchase flow and the price of the pricing phase that counts for the offer.
 */
public class OfferEntry {

    /**
     * Required to launch the purchase of this offer; a null token leaves nothing to launch.
     */
    private String offerToken;
    /**
     * Display text as the store formats it; no code here keeps it in step with priceMicros.
     */
    private String formattedPrice;
    // Price in micro-units: 1,000,000 per currency unit, e.g. 4,990,000 for 4.99.
    private long priceMicros;
    // ISO 8601 period such as P1M or P1Y.
    private String billingPeriod;
    // ISO 4217 code such as USD.
    private String currencyCode;

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
