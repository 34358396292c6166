package com.dalsatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import app.util.PrefsStore;
import backend.BackendServer;
import com.dalsatro.notification.GetCostFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

public class BackendTest extends AppTestBase {
    private static final String SENDER = "000000000000";

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static BackendServer server(String min) throws Exception {
        return new BackendServer("{\"version\":\"2.0\",\"minimumVersion\":\"" + min
                + "\",\"downloadUrl\":\"https://www.appsite.example/get\"}");
    }

    private static Notification note(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void updateCheckAtStartAndOnDemand() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(r -> { r.run(); runs.incrementAndGet(); });
        BackendServer none = server("1.0"), need = server("1.1"), unknown = new BackendServer("{}");
        String old = System.getProperty("app.baseUrl");
        try {
            System.setProperty("app.baseUrl", none.getUrl());
            launch();
            waitFor(() -> runs.get() > 0);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            System.setProperty("app.baseUrl", unknown.getUrl());
            launch();
            waitFor(() -> runs.get() > 1);
            System.setProperty("app.baseUrl", need.getUrl());
            gw.validateAppVersion();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("App Update", shadowOf(dialog).getTitle());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("https://www.appsite.example/get",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(activity.isFinishing());
        } finally {
            System.setProperty("app.baseUrl", old);
            ShadowPausedAsyncTask.reset();
            none.stop();
            need.stop();
            unknown.stop();
        }
    }

    @Test
    public void pushMessageShowsNotificationFromSenderUnlessSuppressed() {
        launch();
        GetCostFirebaseMessagingService service = Robolectric.setupService(GetCostFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("eventType", "4711");
        data.put("url", "https://www.appsite.example/quotes/9");
        data.put("title", "Quote ready");
        RemoteMessage msg = new RemoteMessage(SENDER, data, null, "Open it");
        gw.addExcludeEventType(4711);
        service.onMessageReceived(msg);
        assertNull(note(0));
        gw.removeExcludeEventType(4711);
        service.onMessageReceived(new RemoteMessage("111111111111", data, null, "Open it"));
        assertNull(note(0));
        service.onMessageReceived(msg);
        Notification n = note(0);
        assertEquals("Quote ready", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open it", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("https://www.appsite.example/quotes/9", tap.getDataString());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void newPushTokenIsUploadedWithBearerAndUserIdKept() {
        launch();
        gw.setPersistence("Token", "tok-wback");
        Robolectric.setupService(GetCostFirebaseMessagingService.class).onNewToken("push-wback");
        assertEquals("push-wback", backend.tokens.get("Bearer tok-wback"));
        assertEquals(backend.userIds.get("Bearer tok-wback"),
                new PrefsStore(RuntimeEnvironment.getApplication()).getString("Guest-Auth"));
    }

    @Test
    public void dailyTaskResendsStoredPushToken() throws Exception {
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        prefs.putString("Token", "tok-resend");
        prefs.putString("NotificationToken", "push-resend");
        launch();
        waitFor(() -> "push-resend".equals(backend.tokens.get("Bearer tok-resend")));
    }

    @Test
    public void sendAndCancelNotification() {
        launch();
        gw.sendNotification(7, "Hello", "World");
        Notification n = note(107);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
        gw.cancelNotification(7);
        assertNull(note(107));
    }

    @Test
    public void gpsCollectionSendsOneFixAndStops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        ShadowLocationManager lm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        gw.configGPSDataCollection(5, 10, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(-7.25);
        fix.setAccuracy(3);
        fix.setTime(424242L);
        int before = backend.locations.size();
        lm.simulateLocation(fix);
        idle();
        waitFor(() -> backend.locations.size() > before
                && !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(before + 1, backend.locations.size());
        assertEquals(424242L, backend.locations.get(before).getLong("time"));
        assertEquals(12.5, backend.locations.get(before).getDouble("latitude"), 0);
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        gw.configGPSDataCollection(5, 10, false);
        assertFalse(lm.getLocationUpdateListeners().isEmpty());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        gw.configGPSDataCollection(0, 10, false);
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
