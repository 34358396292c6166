package components;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsatro.MainActivity;
import com.dalsatro.webview.ControlledWebView;

import hosts.TrustedHostList;

public class CustomWebViewClient extends WebViewClient {
    // MainActivity loads the URL that ControlledWebView returns for this request code
    private static final int CONTROLLED_WEB_VIEW_REQUEST = 11;

    private final MainActivity activity;

    public CustomWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.activity.lastUrl = url;
    }

    /** Also reached through the WebResourceRequest form, whose default calls this one. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // The app's own pages load in place, other sites open in ControlledWebView
            if (TrustedHostList.isTrusted(uri.getHost())) {
                return false;
            }
            Intent intent = new Intent(this.activity, ControlledWebView.class);
            intent.putExtra("host", uri.getHost());
            intent.putExtra("url", url);
            intent.putExtra("returnUrl", view.getUrl());
            this.activity.startActivityForResult(intent, CONTROLLED_WEB_VIEW_REQUEST);
            return true;
        }

        // tel:, mailto:, sms: and other schemes go to the app that handles them
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
