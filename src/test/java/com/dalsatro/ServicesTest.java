package com.dalsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.plaid.link.Plaid;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

public class ServicesTest extends AppTestBase {
    @Before
    public void setUp() {
        launch();
    }

    private JSONArray pageArg(String fn, String key) throws Exception {
        String js = lastJs();
        assertTrue(js, js.startsWith(fn + "("));
        return new JSONObject(js.substring(fn.length() + 1, js.lastIndexOf(')'))).getJSONArray(key);
    }

    private Intent started(String action, int requestCode) {
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    private void answer(Intent request, int code, Intent data) {
        shadowOf(activity).receiveResult(request, code, data);
        idle();
    }

    @Test
    public void getProductsGivesKnownProducts() throws Exception {
        BillingClient.putSkuDetails("ws_a", "A", "Alpha", "$1.00");
        BillingClient.putSkuDetails("ws_b", "B", "Beta", "$2.00");
        gw.getProducts("[\"ws_a\",\"ws_x\",\"ws_b\"]");
        JSONArray p = pageArg("globalUpdateProducts", "products");
        assertEquals(2, p.length());
        JSONObject a = p.getJSONObject(0);
        assertEquals("ws_a|A|Alpha|$1.00", a.getString("id") + "|" + a.getString("title") + "|"
                + a.getString("description") + "|" + a.getString("price"));
        assertEquals("ws_b", p.getJSONObject(1).getString("id"));
    }

    @Test
    public void buyProductEndsUnpaid() {
        BillingClient.putSkuDetails("ws_buy", "T", "D", "$3.00");
        gw.getProducts("[]");
        gw.buyProduct("ws_buy", "acct1");
        String js = lastJs();
        assertEquals("globalUpdatePurchases({\"purchases\":[]});", js);
        assertEquals(js.substring(0, js.length() - 1), gw.getPersistence("updatePurchases"));
    }

    @Test
    public void paidPurchaseReachesPage() throws Exception {
        Purchase paid = new Purchase("{\"productIds\":[\"ws_paid\"],\"orderId\":\"o1\",\"purchaseToken\":\"pt\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":1,\"acknowledged\":true}", "sig");
        MainActivity.sendPurchasesToPage(activity, Arrays.asList(paid));
        JSONObject r = pageArg("globalUpdatePurchases", "purchases").getJSONObject(0);
        assertEquals("[\"ws_paid\"]", r.getJSONArray("productIds").toString());
        assertEquals("o1 pt 1700000000000 1 true", r.getString("orderId") + " " + r.getString("purchaseToken")
                + " " + r.getLong("purchaseTime") + " " + r.getInt("purchaseState") + " " + r.getBoolean("acknowledged"));
    }

    @Test
    public void googleSignIn() {
        gw.signIn("Google");
        Intent req = started(GoogleSignInClient.ACTION_SIGN_IN, 10);
        assertEquals(activity.getString(R.string.google_server_token_client_id), req.getStringExtra("serverClientId"));
        assertTrue(req.getBooleanExtra("requestEmail", false));
        answer(req, Activity.RESULT_OK, new Intent()
                .putExtra("idToken", "gtok").putExtra("email", "g@x.example").putExtra("displayName", "Gina"));
        String js = lastJs();
        assertTrue(js, js.contains("'/complete-signin.html?returnUrl='")
                && js.contains("#external_access_token=gtok&provider=Google&haslocalaccount=False&email=g%40x.example&external_user_name=Gina"));
        gw.signIn("Google");
        answer(started(GoogleSignInClient.ACTION_SIGN_IN, 10), Activity.RESULT_CANCELED, null);
        js = lastJs();
        assertTrue(js, js.contains("get('coreService').showErrorMsg(\"Error: "));
    }

    @Test
    public void facebookSignIn() {
        gw.signIn("Facebook");
        Intent req = started(LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE);
        assertEquals(Arrays.asList("email", "public_profile"), req.getStringArrayListExtra("permissions"));
        answer(req, Activity.RESULT_OK, new Intent().putExtra("access_token", "ftok")
                .putExtra("id", "7").putExtra("name", "Fay").putExtra("email", "f@x.example"));
        String js = lastJs();
        assertTrue(js, js.contains("'/complete-signin.html?returnUrl='")
                && js.contains("#external_access_token=ftok&provider=Facebook&haslocalaccount=False&email=f%40x.example&external_user_name=Fay"));
    }

    @Test
    public void plaidConnect() {
        gw.plaidConnect("link-1", "cb");
        Intent req = started(Plaid.ACTION_LINK, Plaid.REQUEST_CODE);
        assertEquals("link-1", req.getStringExtra("link_token"));
        answer(req, Activity.RESULT_OK, new Intent().putExtra("public_token", "pub-1"));
        assertEquals("cb('pub-1');;", lastJs());
        gw.plaidConnect("link-2", "cb2");
        answer(started(Plaid.ACTION_LINK, Plaid.REQUEST_CODE), Activity.RESULT_CANCELED, null);
        assertEquals("cb2();;", lastJs());
    }

    @Test
    public void reviewAppCallsBack() {
        gw.reviewApp("reviewed");
        assertEquals("reviewed();;", lastJs());
    }
}
