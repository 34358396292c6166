// Stand-in for the Google Play Billing library's SkuDetails: a product the store knows (see BillingClient.putSkuDetails).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    SkuDetails(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return this.sku;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPrice() {
        return this.price;
    }
}
