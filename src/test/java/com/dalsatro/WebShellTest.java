package com.dalsatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.InputType;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.*;
import android.widget.ProgressBar;

import com.dalsatro.webview.ControlledWebView;

import components.Logger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WebShellTest extends AppTestBase {
    private static final String SITE = "https://www.appsite.example";

    private ViewGroup root(Activity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void pageFinishedShowsWebViewUnderOverlayAndRunsQueuedScripts() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/quotes")));
        assertEquals(View.GONE, webView.getVisibility());
        assertNull(web().getLastEvaluatedJavascript());
        gw.onPageFinished();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(lastJs().contains("navigateTo(\"\\/quotes\")"));
        ViewGroup root = root(activity);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ProgressBar);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void backKeyDeepLinkAndSavedUrl() {
        launch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("window.gwHistory.goBack();", lastJs());
        webView.setVisibility(View.VISIBLE);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/quotes/7")));
        assertTrue(lastJs().contains("navigateTo(\"\\/quotes\\/7\")"));
        activity.onNewIntent(new Intent().putExtra("url", SITE + "/a.html"));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(SITE + "/a.html", web().getLastLoadedUrl());
        controller.recreate();
        idle();
        assertEquals(SITE + "/a.html", shadowOf(controller.get().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void connectivityChangeTellsPage() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(gw.isConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(lastJs().contains("$broadcast('connectionStatusChanged', { isConnected: window.gw.isConnected() })"));
        assertFalse(gw.isConnected());
    }

    @Test
    public void otherSiteOpensControlledWebView() {
        launch();
        WebViewClient client = web().getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.appvendor.example/x"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:555"));
        assertEquals("tel:555", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://bank.example/login"));
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        Intent i = r.intent;
        assertEquals(11, r.requestCode);
        assertEquals(ControlledWebView.class.getName(), i.getComponent().getClassName());
        assertEquals("bank.example", i.getStringExtra("host"));
        assertEquals("https://bank.example/login", i.getStringExtra("url"));
        assertEquals(backend.getUrl(), i.getStringExtra("returnUrl"));

        ControlledWebView cw = Robolectric.buildActivity(ControlledWebView.class, i).setup().get();
        WebView v = (WebView) root(cw).getChildAt(0);
        assertEquals("https://bank.example/login", shadowOf(v).getLastLoadedUrl());
        WebViewClient cc = shadowOf(v).getWebViewClient();
        assertFalse(cc.shouldOverrideUrlLoading(v, "https://www.bank.example/2fa"));
        assertTrue(cc.shouldOverrideUrlLoading(v, "https://evilbank.example/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(cw).getNextStartedActivity().getAction());
        assertTrue(cc.shouldOverrideUrlLoading(v, SITE + "/done.html"));
        assertTrue(cw.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cw).getResultCode());

        activity.onActivityResult(11, Activity.RESULT_OK, shadowOf(cw).getResultIntent());
        idle();
        assertEquals(SITE + "/done.html", web().getLastLoadedUrl());
    }

    @Test
    public void fileInputAsksPermissionsThenDeliversPickOrNull() {
        launch();
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT), "files");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return chooser; }
        };
        List<Uri[]> got = new ArrayList<>();
        WebChromeClient chrome = web().getWebChromeClient();
        chrome.onShowFileChooser(webView, got::add, params);
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, req.requestCode);
        assertEquals(3, req.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        activity.onRequestPermissionsResult(200, req.requestedPermissions, new int[3]);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertSame(chooser, pick.intent);
        Uri file = Uri.parse("content://media/1");
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got.get(0));

        chrome.onShowFileChooser(webView, got::add, params);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    @Test
    public void setInputTypeNumberGivesNumberKeyboard() {
        launch();
        gw.setInputType("number");
        EditorInfo info = new EditorInfo();
        webView.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);
    }

    @Test
    public void loggedErrorAppearsInDebugLogs() throws Exception {
        launch();
        long now = System.currentTimeMillis();
        Logger.warn(activity, "w");
        Logger.logError(activity, new IllegalStateException("boom"));
        JSONObject log = new org.json.JSONArray(gw.getDebugLogs(1)).getJSONObject(0);
        assertEquals("error", log.getString("method"));
        assertEquals(backend.getUrl(), log.getString("url"));
        assertTrue(log.getString("content").startsWith("boom\njava.lang.IllegalStateException: boom\n\tat "));
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(log.getString("createdOn")).getTime();
        assertTrue(Math.abs(at - now) < 60000);
    }

    @Test
    public void openGivesAbsoluteUrlWithMimeType() {
        launch();
        gw.open("/files/a.pdf");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse(backend.getUrl()).buildUpon().path("/files/a.pdf").build(), i.getData());
        assertEquals("application/pdf", i.getType());
    }
}
