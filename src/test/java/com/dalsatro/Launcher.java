package com.dalsatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import backend.BackendServer;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, its host here, against the backend stand-in on a free loopback port:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.dalsatro.Launcher [-Dexec.args=URL]
 */
public class Launcher extends AppTestBase {
    public static void main(String[] args) {
        System.setProperty("launch.url", args.length > 0 ? args[0] : "");
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    /** Shadows the tests' backend: this one serves the version info of appversion.json. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(new String(Launcher.class.getResourceAsStream("/appversion.json").readAllBytes(), StandardCharsets.UTF_8));
        System.setProperty("app.baseUrl", backend.getUrl());
        System.out.println("Backend: " + backend.getUrl());
    }

    @Test
    public void run() throws Exception {
        String url = System.getProperty("launch.url");
        launch(url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        System.out.println("WebView loaded: " + web().getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
