package components;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.dalsatro.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static BillingManager instance;

    private final Context context;
    private final BillingClient billingClient;

    private BillingManager(Context context) {
        this.context = context;
        this.billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        this.billingClient.startConnection(this);
    }

    // One instance per app; a new one after disconnect()
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null || instance.context.getApplicationContext() != context.getApplicationContext()) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    private MainActivity getActivity() {
        if (MainActivity.getInstance() != null) {
            return MainActivity.getInstance();
        }
        return (MainActivity) this.context;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Hand the purchases the user owns to the page
            this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    MainActivity.sendPurchasesToPage(getActivity(), purchases);
                }
            });
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            purchases = new ArrayList<>();
        }
        MainActivity.sendPurchasesToPage(getActivity(), purchases);
    }

    private static SkuDetailsParams skuParams(List<String> ids) {
        return SkuDetailsParams.newBuilder()
                .setSkusList(ids)
                .setType(BillingClient.SkuType.INAPP)
                .build();
    }

    public void queryProducts(String idsJson) {
        final MainActivity activity = getActivity();
        List<String> ids = new ArrayList<>();
        try {
            JSONArray idsArray = new JSONArray(idsJson);
            for (int i = 0; i < idsArray.length(); i++) {
                ids.add(idsArray.getString(i));
            }
        } catch (JSONException e) {
            Logger.logError(activity, e);
            return;
        }

        this.billingClient.querySkuDetailsAsync(skuParams(ids), (result, skuDetailsList) -> {
            try {
                JSONArray products = new JSONArray();
                if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        JSONObject product = new JSONObject();
                        product.put("id", details.getSku());
                        product.put("title", details.getTitle());
                        product.put("description", details.getDescription());
                        product.put("price", details.getPrice());
                        products.put(product);
                    }
                }
                JSONObject responseJson = new JSONObject();
                responseJson.put("products", products);
                activity.evaluateJs("globalUpdateProducts(" + responseJson.toString() + ")");
            } catch (JSONException e) {
                Logger.logError(activity, e);
            }
        });
    }

    public void purchase(String productId, String obfuscatedAccountId) {
        List<String> ids = new ArrayList<>();
        ids.add(productId);
        this.billingClient.querySkuDetailsAsync(skuParams(ids), (result, skuDetailsList) -> {
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                // Unknown product: nothing can be bought
                MainActivity.sendPurchasesToPage(getActivity(), new ArrayList<Purchase>());
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList.get(0))
                    .setObfuscatedAccountId(obfuscatedAccountId)
                    .build();
            BillingResult launchResult = this.billingClient.launchBillingFlow(getActivity(), flowParams);
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                MainActivity.sendPurchasesToPage(getActivity(), new ArrayList<Purchase>());
            }
        });
    }

    public static JSONArray toJsonArray(MainActivity activity, List<Purchase> purchases) throws JSONException {
        JSONArray records = new JSONArray();
        for (Purchase purchase : purchases) {
            JSONObject record = new JSONObject();
            record.put("productIds", new JSONArray(purchase.getSkus()));
            record.put("orderId", purchase.getOrderId());
            record.put("purchaseToken", purchase.getPurchaseToken());
            record.put("purchaseTime", purchase.getPurchaseTime());
            record.put("purchaseState", purchase.getPurchaseState());
            record.put("acknowledged", purchase.isAcknowledged());
            records.put(record);
        }
        return records;
    }

    public void disconnect() {
        this.billingClient.endConnection();
        synchronized (BillingManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
