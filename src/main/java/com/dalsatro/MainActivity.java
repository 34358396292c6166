/*
 * Hosts the app's web UI in a WebView and passes native features to and from the page. onCreate
 * resolves the start URL and installs a logging crash handler. onStart then posts a task that
 * builds the WebView, its clients, the "gw" JavaScript interface, social sign-in and two repeating
 * timers, and finally loads the page through reloadWebView. Results from sign-in, Plaid Link,
 * permission prompts, purchases and connectivity changes reach the page as JavaScript sent through
 * the jsBridge queue. The start URL lives in a static field that loadPage, reloadWebView and
 * getStartUrl share.
 */
package com.dalsatro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.plaid.link.result.LinkExit;
import com.plaid.link.result.LinkResultHandler;
import com.plaid.link.result.LinkSuccess;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import app.webbridge.NativeBridge;

import com.dalsatro.notification.GetCostFirebaseMessagingService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;

import components.BillingManager;
import components.BlobDownloader;
import components.CustomChromeClient;
import components.CustomWebView;
import components.CustomWebViewClient;
import components.LoadingOverlay;
import components.Logger;
import components.PhotoCapture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.DebugLogStore;

import app.util.WebViewScriptQueue;
import util.JsonUtils;
import util.NetworkUtils;
import app.util.PrefsStore;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import com.google.android.gms.auth.api.Auth;

public class MainActivity extends FragmentActivity {
    /**
     * Created during construction on the main thread, so posted work runs on the main looper;
     * onStart uses it to defer WebView setup.
     */
    private final android.os.Handler mainHandler = new android.os.Handler();
    private CallbackManager callbackManager;
    /**
     * Holds the handler that was in place before onCreate, so the custom handler can pass crashes
     * on to it and onDestroy can put it back.
     */
    private static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * UpdateCheckTask takes this with tryLock, so only one fetch runs at a time; an overlapping
     * task returns null without waiting.
     */
    private Lock updateLock = new ReentrantLock();
    private Timer timer = new Timer();
    /**
     * Set only after a successful fetch; checkForAppUpdate skips new checks while this is under an
     * hour old.
     */
    private Date lastUpdateCheck = null;
    /**
     * Assigned in onCreate and never cleared, so getInstance returns the most recently created
     * activity.
     */
    private static MainActivity instance;
    private Timer debugTimer = new Timer();
    /**
     * Static, so the value outlives and is shared across activity instances; loadPage and onCreate
     * write it, and reloadWebView reads it through getStartUrl.
     */
    private static String startUrl;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Consulted first in onActivityResult; when it claims a result, the matching Plaid handler
     * below runs and no other branch does.
     */
    private LinkResultHandler mLinkResultHandler = new LinkResultHandler(success -> onPlaidSuccess(success), exit -> onPlaidExit(exit));
    /**
     * A JavaScript function expression that the Plaid handlers call once and then clear, so a
     * later Link result with nothing pending is dropped.
     */
    public String pendingJsCallback = null;

    private WebView webView = null;
    private CustomChromeClient customWebChromeClient = null;
    private CustomWebViewClient client = null;
    private PhotoCapture photoCapture = null;
    /**
     * Scripts sent through here can wait until the page is shown; flushPending is called after
     * each load and when the view first becomes visible.
     */
    private WebViewScriptQueue jsBridge = new WebViewScriptQueue(this);
    public String lastUrl = null;
    /**
     * Null until onCreate runs, so sendPurchasesToPage needs an activity that has been created.
     */
    private PrefsStore purchaseStore = null;

    /**
     * Returns null until the setup task in onStart has built the WebView, and again after
     * onDestroy.
     */
    public String getCurrentUrl() {
        if(webView != null)
            return webView.getUrl();
        return null;
    }

    /**
     * mGoogleSignInClient is assigned only inside onStart's setup task, so this may be called only
     * after that task has run; the request code 10 is matched in onActivityResult.
     */
    public void launchGoogleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 10);
    }

    /**
     * The URL is always stored; when the WebView does not exist yet, the setup task's call to
     * reloadWebView loads it later.
     */
    public void loadPage(String url) {
        startUrl = url;

        // If web view already exists, reload the page
        if(this.webView != null) {
            reloadWebView(false);
        }
    }

    /**
     * Needs a built WebView. External or .html URLs are loaded directly. Anything else loads the
     * base URL and then routes inside the page. For example, a site URL with path /orders/5 is not
     * external, so the base page loads and navigateInWebView queues a route to "/orders/5" that
     * runs once the view is visible.
     */
    public void reloadWebView(boolean clearCache) {
        if(clearCache) {
            this.webView.clearCache(true);
        }

        // This local shadows the static field and is read through the static getter.
        String startUrl = getStartUrl();
        if(this.isExternalUrl(startUrl)) {
            this.webView.loadUrl(startUrl);
        } else {
            this.webView.loadUrl(this.getBaseUrl());
            this.navigateInWebView(startUrl);
        }
        jsBridge.flushPending();
    }

    /**
     * Acts only on the change from hidden to visible, so repeat calls do nothing. It assumes the
     * content view's first child is the RelativeLayout from activity_main.
     */
    public void showWebView() {
        if(this.getWebView() != null && this.getWebView().getVisibility() != WebView.VISIBLE) {
            ViewGroup mWindowLayout = this.getWindow().getDecorView().findViewById(android.R.id.content);
            RelativeLayout mRootLayout = (RelativeLayout) mWindowLayout.getChildAt(0);

            int bgcolor = Color.parseColor("#ffffff");
            mRootLayout.getRootView().setBackgroundColor(bgcolor);

            new LoadingOverlay().show();

            this.getWebView().setVisibility(WebView.VISIBLE);
            // Flushing here releases scripts that were held by runScriptWhenVisible until the page
            // was shown.
            jsBridge.flushPending();
        }
    }

    /**
     * JsonUtils.quote turns the message into a JavaScript string literal; the script expects the
     * page's Angular injector to provide coreService.
     */
    public void showErrorMessage(String errorMessage) {
        jsBridge.runScript(
            "angular.element(document.body).injector().get('coreService').showErrorMsg("
            + JsonUtils.quote(errorMessage)
            + ");"
        );
    }

    /**
     * The cutoff is now minus one hour. For example, with the last check at 10:30 and the time now
     * 11:00, the cutoff is 10:00 and no task starts. At 11:45 the cutoff is 10:45, which is after
     * 10:30, so a check runs. With no check yet (null), one always starts.
     */
    public void checkForAppUpdate() {
        // After an hour, check for another update
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -1);

        if(lastUpdateCheck == null || lastUpdateCheck.before(cal.getTime())) {
            // Start the task, but allow it to run in parallel with other tasks
            new UpdateCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns 0 for null so a missing version compares as the oldest; "2.7.1" gives 2. A
     * non-numeric first part throws NumberFormatException.
     */
    public static int parseMajorVersion(String version) {
        if(version == null) {
            return 0;
        } else {
            String[] versionParts = version.split("\\.");
            return Integer.parseInt(versionParts[0]);
        }
    }

    /**
     * "2.7.1" gives 7. The string needs at least two dot-separated parts, otherwise reading the
     * second part throws.
     */
    public static int parseMinorVersion(String version) {
        if(version == null) {
            return 0;
        } else {
            String[] versionParts = version.split("\\.");
            return Integer.parseInt(versionParts[1]);
        }
    }

    /**
     * Fetches version info off the UI thread in doInBackground, then decides on the UI thread in
     * onPostExecute whether to block the app with an update dialog.
     */
    class UpdateCheckTask extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onPostExecute and in the dialog's click
         * handler.
         */
        AppVersionStore.VersionInfo latestUpdate = null;

        @Override
        protected String doInBackground(String... strings) {
            // Try to get a lock, if successful then do the work
            if(updateLock.tryLock()) {
                try {
                    AppVersionStore latestVersionStore = new AppVersionStore(MainActivity.this);
                    latestUpdate = latestVersionStore.fetchVersionInfo(getBaseUrl());
                    if (latestUpdate != null) {
                        // Only a successful fetch resets the hourly throttle, so a failed fetch is
                        // retried on the next call.
                        lastUpdateCheck = new Date();
                        return latestUpdate.version;
                    }
                } catch(Exception error) {
                    Logger.logError(MainActivity.this, error);
                } finally {
                    // This finally sits inside the tryLock branch, so unlock runs only when the
                    // lock was actually taken.
                    updateLock.unlock();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                // The result is null when the lock was busy, the fetch returned nothing or it
                // threw; in each case no dialog is shown.
                if (result != null) {
                    AppVersionStore localVersionStore = new AppVersionStore(MainActivity.this);
                    String localVersion = localVersionStore.getSavedVersion();
                    String installedVersion = (new AppVersionStore(MainActivity.this)).getInstalledVersion();

                    // If the latest update support version is greater than the installed version, show an alert
                    if(latestUpdate != null
                            && (localVersion == null || !latestUpdate.version.equals(localVersion))
                            && (installedVersion == null || !latestUpdate.version.equals(installedVersion))
                    ) {
                        // The server's minimum version is compared against the installed one, not
                        // the latest; this only happens when the latest version matches neither
                        // the saved nor the installed version.
                        int newMajor = parseMajorVersion(latestUpdate.minimumVersion);
                        int newMinor = parseMinorVersion(latestUpdate.minimumVersion);

                        int oldMajor = parseMajorVersion(installedVersion);
                        int oldMinor = parseMinorVersion(installedVersion);

                        // For example, a minimum of "3.2" against an installed "3.1" has equal
                        // majors and 2 > 1, so the dialog shows. A null installed version parses
                        // as 0.0, so any minimum above 0.0 prompts.
                        if(newMajor > oldMajor || newMajor == oldMajor && newMinor > oldMinor) {
                            // The dialog cannot be cancelled; OK opens the download URL in another
                            // app and finishes this activity.
                            AlertDialog downloadDialog =
                                new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("App Update")
                                    .setMessage("An application update is required to continue.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton
                                                ) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(latestUpdate.downloadUrl));
                                                    MainActivity.this.startActivity(browserIntent);
                                                    MainActivity.this.finish();
                                                }
                                            }
                                    ).create();
                            downloadDialog.show();
                        }
                    }

                }
            } catch (IOException error) {
                Logger.logError(MainActivity.this, error);
            }
        }

    }

    /**
     * Later sources override earlier ones: an intent "url" extra (kept only if it is an app URL),
     * then a saved-state "url" (not checked), then app link data (if it is an app URL). The base
     * URL is the fallback when none is left.
     */
    private String resolveStartUrl(Bundle savedInstanceState, Uri appLinkData) {
        String url = getIntent().getStringExtra("url");
        if (url != null && !isAppUrl(url)) {
            url = null;
        }
        if (savedInstanceState != null && savedInstanceState.getString("url") != null) {
            url = savedInstanceState.getString("url");
        }

        if (appLinkData != null && appLinkData.toString() != null && isAppUrl(appLinkData.toString())) {
            url = appLinkData.toString();
        }

        if (url == null) {
            url = MainActivity.getBaseUrl();
        }

        return url;
    }

    /**
     * A relative URL (no scheme and no host) counts as an app URL. Schemes other than http or
     * https are rejected. Hosts are lowercased and must equal one of the two site domains or end
     * with a dot plus one of them, so a host that only starts with a domain name fails.
     */
    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null) {
            return host == null;
        }
        if ((!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) || host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.US);
        return host.equals("appsite.example") || host.endsWith(".appsite.example")
                || host.equals("appvendor.example") || host.endsWith(".appvendor.example");
    }

    private String stripSiteHost(String rawUrl) {
        return rawUrl.replaceFirst("^http(s|)://(www.|)appsite.example(/|)", "/");
    }

    /**
     * True means reloadWebView loads the URL directly. A missing host means a relative route and
     * returns false. A foreign host, an .html path, or the site root (stripped to "" or "/")
     * returns true. Any other site path returns false.
     */
    private boolean isExternalUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || host.equals("")) {
            return false;
        }

        if (!host.endsWith("appsite.example") && !host.endsWith("appvendor.example")) {
            return true;
        }

        String path = uri.getPath();
        if (path.endsWith(".html")) {
            return true;
        }

        String stripped = this.stripSiteHost(url);
        return stripped.equals("") || stripped.equals("/");
    }

    /**
     * Passes the Link public token to the pending callback as a single-quoted argument. Unit is
     * returned because the handler takes Kotlin function types.
     */
    private Unit onPlaidSuccess(LinkSuccess success) {
        if(this.pendingJsCallback != null) {
            this.evaluateJs(this.pendingJsCallback + "('" + success.getPublicToken() + "');");
            this.pendingJsCallback = null;
        }
        return Unit.INSTANCE;
    }

    /**
     * Calls the pending callback with no arguments so the page can tell an exit from a success.
     */
    private Unit onPlaidExit(LinkExit exit) {
        if(this.pendingJsCallback != null) {
            this.evaluateJs(this.pendingJsCallback + "();");
            this.pendingJsCallback = null;
        }
        return Unit.INSTANCE;
    }

    /**
     * JSONObject.quote makes the path a JavaScript string literal. When Angular is present, the
     * route goes through coreService inside $apply so the digest runs; otherwise the window
     * location changes. setTimeout defers the work to a later JavaScript task, and
     * runScriptWhenVisible holds it until showWebView.
     */
    private void navigateInWebView(String url) {
        String strippedUrl = this.stripSiteHost(url);
        // Quote the url as a JavaScript string literal
        String quotedUrl = JSONObject.quote(strippedUrl);
        String script =
            "if(typeof angular != 'undefined') {" +
            " var $rootScope = angular.element(document.body).injector().get('$rootScope');" +
            " $rootScope.$apply(function() {" +
            " angular.element(document.body).injector().get('coreService').navigateTo(" + quotedUrl + ");" +
            " });" +
            " } else {" +
            " window.location.href = " + quotedUrl + ";" +
            " }";

        jsBridge.runScriptWhenVisible("setTimeout(function() { " + script + " });");
    }

    /**
     * Sends {"purchases": [...]} to the page's globalUpdatePurchases. The same script is stored
     * twice: under a fixed key that always holds the latest, and under a timestamped key. Any
     * failure is logged and not rethrown.
     */
    public static void sendPurchasesToPage(MainActivity activity, List<Purchase> purchases) {
        try {
            JSONArray purchaseRecords = BillingManager.toJsonArray(activity, purchases);
            JSONObject responseJson = new JSONObject();
            responseJson.put("purchases", purchaseRecords);

            String script = "globalUpdatePurchases(" + responseJson.toString() + ")";
            activity.jsBridge.runScript(script);

            // Store purchases
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
            activity.getPurchaseStore().putString("updatePurchases", script);
            activity.getPurchaseStore().putString("updatePurchases_" + date_format.format(new Date()), script);
        } catch (Exception e) {
            Logger.logError(activity, e);
        }
    }

    /**
     * The current text-selection action mode; it is cleared when the mode finishes, so the delayed
     * close below skips a mode that has already ended.
     */
    private ActionMode activeActionMode = null;
    private Handler actionModeHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        activeActionMode = null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Store the action mode
        activeActionMode = mode;

        // Reset the timer handler, and set the action mode to close in 3 seconds
        actionModeHandler.removeCallbacksAndMessages(null);
        actionModeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // if the action mode is still active, finish it
                if(activeActionMode != null) {
                    activeActionMode.finish();
                }
            }
        }, 3000);

        super.onActionModeStarted(mode);
    }

    /**
     * The Facebook callback manager sees every result once it exists. A result claimed by the
     * Plaid handler returns early and skips both the request-code branches and file handling.
     * Every other result ends at the chrome client's handleFileResult.
     */
    @Override
    protected  void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (mLinkResultHandler != null && mLinkResultHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == 10) {
            // Google sign in flow
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                String token = account.getIdToken();
                String email = account.getEmail();
                String name = account.getDisplayName();

                // Email and name are URI-encoded. The whole fragment is then JSON-quoted into the
                // script and appended to the relative complete-signin.html URL, which resolves
                // against the page's current origin.
                String fragment = "#external_access_token=" + token + "&provider=Google&haslocalaccount=False&email=" + Uri.encode(email) + "&external_user_name=" + Uri.encode(name);
                this.jsBridge.runScript("var returnUrl = encodeURIComponent('/');window.location.href = '/complete-signin.html?returnUrl=' + returnUrl + " + JSONObject.quote(fragment) + ";");
            } else {
                this.showErrorMessage("Error: " + result.getStatus());
            }
        } else if (requestCode == 11) {
            // Loads the returned "url" extra only when it differs from the page already showing,
            // which avoids a needless reload.
            if (data != null) {
                String navUrl = data.getExtras().getString("url");

                if (navUrl != null) {
                    // if the page isn't already showing, navigate to the url
                    if(!navUrl.equals(this.getCurrentUrl())) {
                        this.loadPage(navUrl);
                    }
                }
            }
        } else if (requestCode == 12) {
            // result of photo capture
            if(this.photoCapture != null) {
                this.photoCapture.handleResult(requestCode, resultCode, data);
            }
        }

        // Update file options when an image gets returned
        if(customWebChromeClient != null) {
            customWebChromeClient.handleFileResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs before onStart, so the start URL is ready when the setup task calls reloadWebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        MainActivity.instance = this;

        // A resource boolean chooses between portrait only and full sensor rotation.
        if(getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // Determine start url
        MainActivity.startUrl = resolveStartUrl(savedInstanceState, this.getIntent().getData());
        this.purchaseStore = new PrefsStore(this);

        // The connectivity receiver is registered from the permission result when access is
        // granted.
        requestInternetPermissions();

        MainActivity.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Logs first, then hands the crash to the earlier handler so the platform's usual crash
        // handling still happens.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable error) {
                Logger.logError(MainActivity.this, error);
                if(MainActivity.defaultExceptionHandler != null) {
                    MainActivity.defaultExceptionHandler.uncaughtException(thread, error);
                }
            }
        });
    }

    /**
     * Disconnects billing, cancels both timers and restores the earlier crash handler. It then
     * detaches and destroys the WebView; nulling the field makes later getCurrentUrl calls return
     * null.
     */
    @Override
    protected void onDestroy() {
        BillingManager.getInstance(this).disconnect();
        timer.cancel();
        debugTimer.cancel();
        Thread.setDefaultUncaughtExceptionHandler(MainActivity.defaultExceptionHandler);

        if(this.webView != null) {
            ViewGroup mWindowLayout = this.getWindow().getDecorView().findViewById(android.R.id.content);
            RelativeLayout mRootLayout = (RelativeLayout) mWindowLayout.getChildAt(0);

            if(mRootLayout != null) {
                mRootLayout.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * The back key is handled by the page's own history through gwHistory; returning true consumes
     * the event so default handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                jsBridge.runScript("window.gwHistory.goBack()");
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The target comes from the intent URI or, if that is absent, from a "url" extra, and only app
     * URLs are acted on. An .html page hides the WebView and reloads it; any other route navigates
     * inside the loaded page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();

        if(data == null) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                String url = extras.getString("url");
                if(url != null) {
                    data = Uri.parse(url);
                }
            }
        }

        if(data != null && isAppUrl(data.toString())) {
            String url = data.toString();

            // Navigate in web view for URLs that are not files, otherwise reload page
            String path = Uri.parse(url).getPath();
            if(path.endsWith(".html")) {
                webView.setVisibility(View.GONE);
                this.loadPage(url);
            } else {
                this.navigateInWebView(url);
            }
        }
    }

    /**
     * Paired with the registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(this.connectivityReceiver);
    }

    /**
     * Request code 100 is answered in onRequestPermissionsResult. Below API 23 nothing is
     * requested, and only onResume registers the receiver.
     */
    protected void requestInternetPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Request Internet permissions and listen to callback
            requestPermissions(new String[]{
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE
            }, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Listen to network changes after receiving a permission response
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
                break;
            }
            case 200: {
                // True when there are at least three results and either the first is granted or
                // both the second and third are. For example, [denied, granted, granted] launches
                // the file picker, while [denied, granted, denied] shows the alert.
                boolean permissionNeeded = grantResults.length >= 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED);
                if(!permissionNeeded) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Quoteline");
                    alertDialog.setMessage("you need to grant the required permissions to allow pictures.");
                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alertDialog.show();
                } else {
                    this.customWebChromeClient.launchFilePicker();
                }
                break;
            }
            case 201: {
                if(grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The pending download is held in NativeBridge statics; it is cleared after
                    // starting so it runs once, and the inline flag is reset to true.
                    if(NativeBridge.downloadName != null && NativeBridge.blobData != null) {
                        new BlobDownloader(this, NativeBridge.inlineDownload).download(NativeBridge.downloadName, NativeBridge.blobData);
                        NativeBridge.downloadName = null;
                        NativeBridge.blobData = null;
                        NativeBridge.inlineDownload = true;
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Quoteline");
                    alertDialog.setMessage("you need to grant the required permission to allow downloads.");
                    alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    alertDialog.show();
                }
                break;
            }
            case 204: {
                // Granted only when there is at least one result and every result is granted, so
                // an empty result array (a cancelled request) reports false.
                boolean granted = grantResults.length >= 1;
                for (int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }

                String callback = NativeBridge.permissionCallback;
                if(callback != null) {
                    // The callback receives the outcome plus true as a second argument and is
                    // cleared so it fires once.
                    this.evaluateJs(callback + "(" + (granted ? "true" : "false") + ", true);");
                    NativeBridge.permissionCallback = null;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Reloads the saved "url" only when the WebView is not already showing it.
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        String url = state.getString("url");
        // if the page isn't already showing, navigate to the url
        if(url != null && !url.equals(this.getCurrentUrl())) {
            this.loadPage(url);
        }
    }

    ///////////////////////////////////////////
    // Network Connectivity Receiver
    ///////////////////////////////////////////

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyConnectionStatus(NetworkUtils.isConnected(context));
        }
    };

    /**
     * Registered on every resume and unregistered in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The URL is saved only after the setup task has built the clients; resolveStartUrl and
     * onRestoreInstanceState read it back under "url".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(this.client != null) {
            outState.putString("url", this.getCurrentUrl());
        }
    }

    /**
     * Setup runs only while no WebView exists. The task is posted with zero delay so it runs on
     * the main looper after onStart returns.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(this.webView == null) {
            final MainActivity host = this;

            class WebViewSetupTask implements Runnable {
                @Override
                public void run() {
                    // Each setting below is applied before the view is added to the layout at the
                    // end of this task.
                    host.webView = new CustomWebView(host);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    host.webView.setLayoutParams(params);

                    host.webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                        }
                    });

                    // Both clients are created here and set on the view below; onSaveInstanceState
                    // uses client as its sign that setup has finished.
                    host.customWebChromeClient = new CustomChromeClient(host);
                    host.client = new CustomWebViewClient(host);

                    WebSettings settings = host.webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setAllowFileAccessFromFileURLs(true);
                    settings.setAllowUniversalAccessFromFileURLs(true);
                    settings.setBuiltInZoomControls(false);
                    settings.setAllowFileAccess(true);
                    settings.setAllowContentAccess(true);

                    // Hide until page is ready
                    host.webView.setVisibility(View.GONE);

                    host.webView.setWebChromeClient(host.customWebChromeClient);
                    // Exposed to page scripts as window.gw, which notifyConnectionStatus uses for
                    // gw.isConnected().
                    host.webView.addJavascriptInterface(new NativeBridge(host), "gw");
                    host.webView.setWebViewClient(host.client);
                    host.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    host.webView.setScrollbarFadingEnabled(true);
                    host.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    host.webView.getSettings().setTextZoom(100);

                    // Disable long click
                    host.webView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    host.webView.setLongClickable(false);

                    // Disable haptic feedback
                    host.webView.setHapticFeedbackEnabled(false);

                    host.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    // Store version code
                    try {
                        // Saves the current version when the installed version is not older than
                        // the saved one. For example, installed "4.0" against saved "3.9" saves
                        // because 4 > 3. A missing saved version parses as 0.0, so the first run
                        // always saves.
                        String installedVersion = (new AppVersionStore(MainActivity.this)).getInstalledVersion();
                        if (installedVersion != null) {
                            int oldMajor = parseMajorVersion(installedVersion);
                            int oldMinor = parseMinorVersion(installedVersion);

                            String existingVersion = (new AppVersionStore(MainActivity.this)).getSavedVersion();
                            int major = parseMajorVersion(existingVersion);
                            int minor = parseMinorVersion(existingVersion);

                            // Save when the installed version is not older than the saved one
                            if (oldMajor > major || oldMajor == major && oldMinor >= minor) {
                                AppVersionStore savedVersionStore = new AppVersionStore(host);
                                savedVersionStore.saveVersion();
                            }
                        }
                    } catch (IOException error) {
                        Logger.logError(MainActivity.this, error);
                    }

                    // initialize Facebook SDK
                    FacebookSdk.sdkInitialize(host.getApplicationContext());

                    // Until this line runs, onActivityResult skips Facebook forwarding because
                    // callbackManager is null.
                    callbackManager = CallbackManager.Factory.create();
                    LoginManager lm = LoginManager.getInstance();
                    lm.registerCallback(
                            callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(final LoginResult loginResult) {
                                    // Requests id, name and email. Email is optional, but a
                                    // missing name makes getString throw, which is logged and no
                                    // sign-in script is sent.
                                    GraphRequest request = GraphRequest.newMeRequest(
                                            loginResult.getAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(
                                                        JSONObject object,
                                                        GraphResponse response) {
                                                    Log.v("LoginActivity", response.toString());
                                                    try {
                                                        String email = null;
                                                        if(object.has("email")) {
                                                            email = object.getString("email");
                                                        }

                                                        String name = object.getString("name");
                                                        String token = loginResult.getAccessToken().getToken();

                                                        String emailParam = "";
                                                        if(email != null) {
                                                            emailParam = "&email=" + Uri.encode(email);
                                                        }

                                                        // The email parameter is left out entirely when the
                                                        // account has no email.
                                                        String fragment = "#external_access_token=" + token + "&provider=Facebook&haslocalaccount=False" + emailParam + "&external_user_name=" + Uri.encode(name);
                                                        MainActivity.this.jsBridge.runScript("var returnUrl = encodeURIComponent('/');window.location.href = '/complete-signin.html?returnUrl=' + returnUrl + " + JSONObject.quote(fragment) + ";");
                                                    } catch (JSONException error) {
                                                        Logger.logError(MainActivity.this, error);
                                                    }
                                                }
                                            });
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fields", "id,name,email");
                                    request.setParameters(parameters);
                                    request.executeAsync();
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                }
                            });

                    // The ID token requested for this server client id is what onActivityResult
                    // puts into the sign-in fragment.
                    String serverClientId = MainActivity.this.getString(R.string.google_server_token_client_id);
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(serverClientId)
                            .requestEmail()
                            .build();

                    mGoogleSignInClient = GoogleSignIn.getClient(host, gso);

                    // Load the web page
                    MainActivity.this.reloadWebView(false);

                    // Set timer to check for update once per day
                    host.timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                MainActivity.this.checkForAppUpdate();
                                GetCostFirebaseMessagingService.resendNotificationToken();
                            } catch(Exception error) {
                                Logger.logError(MainActivity.this, error);
                            }
                        }
                    }, 0, 24 * 60 * 60 * 1000);

                    // Flush the debug log store every 5 minutes
                    host.debugTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                (new DebugLogStore(MainActivity.this)).flush();
                            } catch(Exception error) {
                            }
                        }
                    }, 0, 5 * 60 * 1000);

                    ViewGroup mWindowLayout = host.getWindow().getDecorView().findViewById(android.R.id.content);
                    RelativeLayout mRootLayout = (RelativeLayout) mWindowLayout.getChildAt(0);

                    // The view goes into the same RelativeLayout that onDestroy later removes it
                    // from.
                    mRootLayout.addView(host.webView);
                }
            }

            this.mainHandler.postDelayed(new WebViewSetupTask(),0);
        }
    }

    /**
     * Created lazily and reused; the same object receives request-code 12 results in
     * onActivityResult.
     */
    public PhotoCapture getPhotoHelper() {
        if(this.photoCapture == null) {
            this.photoCapture = new PhotoCapture(this);
        }
        return this.photoCapture;
    }

    public static String getStartUrl() {
        return MainActivity.startUrl;
    }

    /**
     * The argument does not enter the script, which reads window.gw.isConnected() itself. The
     * script does nothing when Angular or the body scope is absent, and broadcasts inside $apply
     * so listeners run within a digest.
     */
    private void notifyConnectionStatus(boolean isConnected) {
        String connectionStatusChanged =
            "(function() {" +
            "  function statusChanged() {" +
            "    var $body = angular.element(document.body);" +
            "    var $rootScope = $body && $body.scope() ? $body.scope().$root : null;" +
            "    if($rootScope) { $rootScope.$apply(function () {" +
            "      $rootScope.$broadcast('connectionStatusChanged', { isConnected: window.gw.isConnected() });" +
            "    }); }" +
            "  }" +
            "  if(typeof angular !== 'undefined') {" +
            "    statusChanged();" +
            "  }" +
            "}());";

        this.jsBridge.runScript(connectionStatusChanged);
    }

    /**
     * A system property "app.baseUrl" overrides the built-in default.
     */
    public static String getBaseUrl() {
        return System.getProperty("app.baseUrl", "https://www.appsite.example");
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public PrefsStore getPurchaseStore() {
        return this.purchaseStore;
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Build.VERSION_CODES.M is API 23, the same limit requestInternetPermissions checks.
     */
    public boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Sends the task to the background instead of finishing, so the activity and its page stay
     * alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Posts to the UI thread, so callers on any thread can send scripts through jsBridge.
     */
    public void evaluateJs(final String script) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                jsBridge.runScript(script);
            }
        });
    }
}
