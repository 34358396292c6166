package com.dalsatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.webbridge.NativeBridge;
import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Shared setup: a backend stand-in on loopback, and MainActivity launched with its gw bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;
    protected NativeBridge gw;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendServer("{\"version\":\"1.0\",\"minimumVersion\":\"1.0\",\"downloadUrl\":\"https://www.appsite.example/get\"}");
            System.setProperty("app.baseUrl", backend.getUrl());
        }
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        webView = activity.getWebView();
        gw = (NativeBridge) web().getJavascriptInterface("gw");
        return activity;
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected ShadowWebView web() {
        return shadowOf(webView);
    }

    protected String lastJs() {
        idle();
        return web().getLastEvaluatedJavascript();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
