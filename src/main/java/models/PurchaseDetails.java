/*
 * Plain holder with a price and a details object per product, set by separate setters, so one can
 * be set while the other is still null. A screen can show the price string alone, but only the
 * details start a purchase flow.
 */
package models;

import com.android.billingclient.api.ProductDetails;

/**
 * The in-app products of the store (remove ads, coffee, book): each one's formatted price and its
 * product details, which start its purchase flow. A product the store did not list stays null.
 */
public class PurchaseDetails {

    /**
     * Display string as the store formats it, ready to show as is.
     */
    private String removeAdsPrice;
    /**
     * Needed to launch the remove-ads purchase; null when the store did not list it.
     */
    private ProductDetails removeAdsDetails;
    private String coffeePrice;
    private ProductDetails coffeeDetails;
    private String bookPrice;
    private ProductDetails bookDetails;

    public String getRemoveAdsPrice() {
        return removeAdsPrice;
    }

    public void setRemoveAdsPrice(String removeAdsPrice) {
        this.removeAdsPrice = removeAdsPrice;
    }

    public ProductDetails getRemoveAdsDetails() {
        return removeAdsDetails;
    }

    public void setRemoveAdsDetails(ProductDetails removeAdsDetails) {
        this.removeAdsDetails = removeAdsDetails;
    }

    public String getCoffeePrice() {
        return coffeePrice;
    }

    public void setCoffeePrice(String coffeePrice) {
        this.coffeePrice = coffeePrice;
    }

    public ProductDetails getCoffeeDetails() {
        return coffeeDetails;
    }

    public void setCoffeeDetails(ProductDetails coffeeDetails) {
        this.coffeeDetails = coffeeDetails;
    }

    public String getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(String bookPrice) {
        this.bookPrice = bookPrice;
    }

    public ProductDetails getBookDetails() {
        return bookDetails;
    }

    public void setBookDetails(ProductDetails bookDetails) {
        this.bookDetails = bookDetails;
    }
}
