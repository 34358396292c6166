package tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.dalsatro.MainActivity;

import app.util.PrefsStore;
import app.util.WakeLockHolder;

import components.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a GPS fix to the server every minute until stopped or timed out. Holds a wake lock while
 * running. Fixes arrive on the main thread; uploads run on their own thread.
 */
public class GpsTracker {
    private final MainActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Non-null while tracking
    private WakeLockHolder wakeLock;
    private boolean singleSend;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GpsTracker(MainActivity activity) {
        this.activity = activity;
    }

    public synchronized void start(int timeoutInMins, boolean singleSend) {
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.warn(this.activity, "GPS data collection not started: location permission not granted");
            return;
        }
        stop();
        this.singleSend = singleSend;
        this.wakeLock = new WakeLockHolder(this.activity);
        this.wakeLock.acquire();
        getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, this.listener, Looper.getMainLooper());
        this.handler.postDelayed(this.timeout, timeoutInMins * 60 * 1000L);
    }

    public synchronized void stop() {
        this.handler.removeCallbacks(this.timeout);
        getLocationManager().removeUpdates(this.listener);
        if (this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    private synchronized void onFix(Location location) {
        if (this.wakeLock == null) {
            return;
        }
        final JSONObject fix = new JSONObject();
        try {
            fix.put("latitude", location.getLatitude());
            fix.put("longitude", location.getLongitude());
            fix.put("accuracy", (double) location.getAccuracy());
            fix.put("time", location.getTime());
        } catch (Exception e) {
            Logger.logError(this.activity, e);
            return;
        }

        // With singleSend no more fixes are taken; the wake lock is kept until this one is sent
        final WakeLockHolder lockToRelease;
        if (this.singleSend) {
            this.handler.removeCallbacks(this.timeout);
            getLocationManager().removeUpdates(this.listener);
            lockToRelease = this.wakeLock;
            this.wakeLock = null;
        } else {
            lockToRelease = null;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send(fix);
                } catch (Exception e) {
                    Logger.logError(activity, e);
                } finally {
                    if (lockToRelease != null) {
                        lockToRelease.release();
                    }
                }
            }
        }).start();
    }

    private void send(JSONObject fix) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(MainActivity.getBaseUrl() + "/holdfast/m/v1/location").openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // Same credentials as the push-token upload: Bearer token first, else the guest id
            PrefsStore prefs = new PrefsStore(this.activity);
            String token = prefs.getString("Token");
            String guestAuth = prefs.getString("Guest-Auth");
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            } else if (guestAuth != null && !guestAuth.isEmpty()) {
                connection.setRequestProperty("Guest-Auth", guestAuth);
            }
            byte[] body = fix.toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Location upload failed: HTTP " + responseCode);
            }
        } finally {
            connection.disconnect();
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
    }
}
