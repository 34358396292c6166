// Stand-in for the Google Play Billing library's client: a store where nobody owns anything and every billing
// flow ends with nothing bought (the listener gets USER_CANCELED and no purchases). The store knows only the
// products put into it with BillingClient.putSkuDetails(sku, title, description, price). Answers come at once,
// on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this.listener);
        }
    }

    private static final Map<String, SkuDetails> store = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // The host puts the products the store sells
    public static synchronized void putSkuDetails(String sku, String title, String description, String price) {
        store.put(sku, new SkuDetails(sku, title, description, price));
    }

    public void startConnection(BillingClientStateListener listener) {
        this.connected = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        this.connected = false;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(), new ArrayList<Purchase>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        if (this.connected) {
            synchronized (BillingClient.class) {
                for (String sku : params.getSkusList()) {
                    if (store.containsKey(sku)) {
                        found.add(store.get(sku));
                    }
                }
            }
        }
        listener.onSkuDetailsResponse(result(), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!this.connected) {
            return result();
        }
        synchronized (BillingClient.class) {
            if (!store.containsKey(params.getSkuDetails().getSku())) {
                return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
            }
        }
        // The user leaves the flow without paying
        this.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    private BillingResult result() {
        return new BillingResult(this.connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
