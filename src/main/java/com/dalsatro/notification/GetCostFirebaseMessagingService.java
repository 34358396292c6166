/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, filters the pushes, and turns
 * accepted ones into local notifications through NotificationDisplayer. onMessageReceived accepts
 * only messages from the configured sender, lets the notification block override the data fields,
 * and passes them to showNotification, which drops any whose eventType is in the static
 * suppression list. onNewToken and resendNotificationToken both go through
 * uploadNotificationToken, which saves the push token in PrefsStore and POSTs it to the backend
 * with either a bearer token or a Guest-Auth header. The suppression list is a static
 * copy-on-write list, so other parts of the app can change it while messages are being handled.
 */
package com.dalsatro.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalsatro.DalsatroApplication;
import com.dalsatro.MainActivity;
import com.dalsatro.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import notifier.NotificationDisplayer;
import notifier.NotificationPayload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.PrefsStore;

import org.json.JSONObject;

public class GetCostFirebaseMessagingService extends FirebaseMessagingService {
    // Event types whose notifications are currently not shown
    private static CopyOnWriteArrayList<Integer> suppressedEventIds = new CopyOnWriteArrayList<>();

    private static void uploadNotificationToken(String token) {
        HttpURLConnection httpURLConnection = null;
        try {
            PrefsStore prefs = new PrefsStore(DalsatroApplication.getAppContext());
            // The push token is stored before any network work, so resendNotificationToken can
            // upload it again later even if this request fails.
            prefs.putString("NotificationToken", token);
            URL url = new URL(MainActivity.getBaseUrl() + "/holdfast/m/v1/notificationtoken");
            JSONObject json = new JSONObject();
            json.put("token", token);
            String body = json.toString();
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set here, at one second.
            httpURLConnection.setConnectTimeout(1000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("Connection", "close");
            String bearerToken = prefs.getString("Token");
            // A non-empty "Token" pref is sent as a Bearer Authorization header. Otherwise a
            // non-empty "Guest-Auth" pref is sent as its own header. With neither, the request
            // carries no credentials.
            if (bearerToken == null || bearerToken.isEmpty()) {
                String guestAuth = prefs.getString("Guest-Auth");
                if (!(guestAuth == null || guestAuth.isEmpty())) {
                    httpURLConnection.setRequestProperty("Guest-Auth", guestAuth);
                }
            } else {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + bearerToken);
            }
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setFixedLengthStreamingMode(body.length());
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            dataOutputStream.writeBytes(body);
            dataOutputStream.flush();
            dataOutputStream.close();
            // Blocks until the server answers. Any status other than 200 is only logged, and the
            // stored token is kept.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuilder response = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    response.append(readLine).append("\n");
                }
                bufferedReader.close();
                // A 200 body must be JSON with a "userId" string. getString throws if the key is
                // missing, which ends in the catch below. The saved value becomes the Guest-Auth
                // header for later uploads that have no bearer token.
                String userId = new JSONObject(response.toString()).getString("userId");
                if (userId != null) {
                    prefs.putString("Guest-Auth", userId);
                }
            } else {
                Log.i("STATUS", String.valueOf(responseCode));
                Log.i("MSG", httpURLConnection.getResponseMessage());
            }
            httpURLConnection.disconnect();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Once added, showNotification drops every message whose eventType parses to this value.
     */
    public static void suppressEvent(int eventType) {
        if (suppressedEventIds.indexOf(eventType) == -1) {
            suppressedEventIds.add(eventType);
        }
    }

    public static void unsuppressEvent(int eventType) {
        // The index is looked up first because remove(int) removes by position. Passing eventType
        // directly would remove whatever element sits at that index instead of the value.
        int indexOf = suppressedEventIds.indexOf(eventType);
        if (indexOf != -1) {
            suppressedEventIds.remove(indexOf);
        }
    }

    /**
     * Uploads only when both a stored "Token" and a saved push token exist.
     */
    public static void resendNotificationToken() {
        PrefsStore prefs = new PrefsStore(DalsatroApplication.getAppContext());
        String bearerToken = prefs.getString("Token");
        String notificationToken = prefs.getString("NotificationToken");
        // Guest sessions without a "Token" pref do not resend here, even if a push token is saved.
        if (bearerToken != null && !bearerToken.isEmpty() && notificationToken != null && !notificationToken.isEmpty()) {
            uploadNotificationToken(notificationToken);
        }
    }

    /**
     * Each data lookup falls back on its own when it is missing or fails. With no url, the launch
     * intent carries no data. A missing or non-numeric eventType gives eventId -1. A missing sound
     * gives "default".
     */
    private void showNotification(String title, String msg, Map<String, String> data) {
        Context context = DalsatroApplication.getAppContext();
        try {
            // parseInt throws on a null or non-numeric eventType, and the empty catch lets the
            // message through. For example, "7" with 7 suppressed returns early, while "abc" is
            // shown.
            if (suppressedEventIds.indexOf(Integer.parseInt(data.get("eventType"))) != -1) {
                return;
            }
        } catch (Exception e) {
        }

        // The app's own launcher intent, so tapping the notification opens the app, with the url
        // as intent data when present.
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        String url = null;
        try {
            url = data.get("url");
            if (url != null) {
                launchIntentForPackage.setData(Uri.parse(url));
            }
        } catch (Exception e) {
        }
        int eventId = -1;
        try {
            eventId = Integer.parseInt(data.get("eventType"));
        } catch (Exception e) {
        }
        String sound = "default";
        try {
            if (data.get("sound") != null) {
                sound = data.get("sound");
            }
        } catch (Exception e) {
        }
        NotificationDisplayer notificationDisplayer = new NotificationDisplayer(context, 0);
        NotificationPayload notificationPayload = new NotificationPayload();
        notificationPayload.title = title;
        notificationPayload.message = msg;
        notificationPayload.eventId = eventId;
        notificationPayload.url = url;
        notificationPayload.sound = sound;
        notificationDisplayer.show(notificationPayload, launchIntentForPackage);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only messages whose source matches the configured string resource are handled
        String expectedSource = getString(R.string.push_sender_id);
        // getFrom is checked for null before equals, so messages without a sender are ignored
        // rather than throwing.
        if (message != null && message.getFrom() != null && message.getFrom().equals(expectedSource)) {
            Map<String, String> data = message.getData();
            String title = data.get("title");
            String msg = data.get("msg");
            // Each notification field replaces the data value only when non-null. For example,
            // data title "A" with a null notification title keeps "A".
            if (message.getNotification() != null) {
                String notificationTitle = message.getNotification().getTitle();
                String notificationMsg = message.getNotification().getBody();
                if (notificationTitle != null) {
                    title = notificationTitle;
                }
                if (notificationMsg != null) {
                    msg = notificationMsg;
                }
            }
            showNotification(title, msg, data);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Refreshed tokens are uploaded at once, whether or not a bearer token is stored.
        uploadNotificationToken(token);
    }
}
