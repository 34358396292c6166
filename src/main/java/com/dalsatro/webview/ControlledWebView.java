/*
 * Shows a full-screen WebView that starts at the "url" extra and reports back to the launching
 * activity through its result. Links on the "host" extra or its subdomains load in place, and
 * links to hosts in TrustedHostList end the activity with that URL as the "url" result extra. Any
 * other link is handed to an external ACTION_VIEW handler. The WebView is built in code, added to
 * the layout's root RelativeLayout, and detached and destroyed in onDestroy.
 */
package com.dalsatro.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalsatro.MainActivity;
import com.dalsatro.R;

import hosts.TrustedHostList;

public class ControlledWebView extends Activity {
    private String host = null;
    private String returnUrl = null;
    private WebView webView = null;

    /**
     * With base "example.com", both "example.com" and "a.example.com" match, but "badexample.com"
     * does not, because of the added dot. A base that starts with "." is used as a plain suffix,
     * so ".example.com" matches "a.example.com" but not "example.com".
     */
    private static boolean isHostWithin(String host, String base) {
        if (host.equals(base)) {
            return true;
        }
        return base.startsWith(".") ? host.endsWith(base) : host.endsWith("." + base);
    }

    /**
     * Sets RESULT_OK with the URL under "url", then finishes, so the launching activity receives
     * it as the result.
     */
    private void returnWithUrl(String url) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url", url);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.controlledwebviewlayout);
        this.host = getIntent().getStringExtra("host");
        String url = getIntent().getStringExtra("url");
        this.returnUrl = getIntent().getStringExtra("returnUrl");
        this.webView = new WebView(this);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                String host = Uri.parse(url).getHost();
                // A URL with no host, such as a mailto link, also stays in the WebView. Returning
                // false lets the WebView load it itself.
                if (host == null || isHostWithin(host, ControlledWebView.this.host)) {
                    return false;
                }
                // Trusted hosts hand the URL back to the app, others open externally
                if (TrustedHostList.isTrusted(host)) {
                    ControlledWebView.this.returnWithUrl(url);
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ControlledWebView.this.startActivity(intent);
                return true;
            }
        });
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setScrollbarFadingEnabled(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.webView.setLayoutParams(layoutParams);
        ((RelativeLayout) ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0)).addView(this.webView);
        this.webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The view is detached before destroy(). Setting the field to null also keeps onKeyDown
        // from touching a destroyed WebView.
        if (this.webView != null) {
            RelativeLayout relativeLayout = (RelativeLayout) ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
            if (relativeLayout != null) {
                relativeLayout.removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Even after a history step the activity returns returnUrl, so Back
        // always leaves this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
            }
            returnWithUrl(this.returnUrl);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
