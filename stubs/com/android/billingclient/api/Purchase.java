// Stand-in for the Google Play Billing library's Purchase, read from its purchase JSON:
// {"productIds": [...], "orderId", "purchaseToken", "purchaseTime" (ms), "purchaseState" (int), "acknowledged"}.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = this.json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        }
        return skus;
    }

    public String getOrderId() {
        return this.json.optString("orderId", null);
    }

    public String getPurchaseToken() {
        return this.json.optString("purchaseToken", null);
    }

    public long getPurchaseTime() {
        return this.json.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return this.json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return this.json.optBoolean("acknowledged");
    }
}
