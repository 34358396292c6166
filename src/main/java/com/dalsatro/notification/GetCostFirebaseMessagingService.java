package com.dalsatro.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalsatro.DalsatroApplication;
import com.dalsatro.MainActivity;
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

/**
 * Handles incoming push messages and keeps the server's copy of the device's push token current.
 */
public class GetCostFirebaseMessagingService extends FirebaseMessagingService {
    // Event types whose notifications are currently not shown
    private static CopyOnWriteArrayList suppressedEventIds = new CopyOnWriteArrayList();

    /**
     * Stores the token locally first, so it survives a failed upload and can be resent later.
     * Every failure is caught and printed, so callers never see an exception.
     */
    private static void uploadNotificationToken(String str) {
        HttpURLConnection httpURLConnection = null;
        try {
            PrefsStore prefs = new PrefsStore(DalsatroApplication.getAppContext());
            prefs.putString("NotificationToken", str);
            URL url = new URL(MainActivity.getBaseUrl() + "/holdfast/m/v1/notificationtoken");
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("token", str);
            String jSONObject2 = jSONObject.toString();
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(1000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("Connection", "close");
            // A bearer token takes precedence. Guest-Auth is sent only when no token is stored,
            // and neither header is sent when both are empty.
            String value = prefs.getString("Token");
            if (value == null || value.isEmpty()) {
                String value2 = prefs.getString("Guest-Auth");
                if (!(value2 == null || value2.isEmpty())) {
                    httpURLConnection.setRequestProperty("Guest-Auth", value2);
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Bearer ");
                stringBuilder.append(value);
                httpURLConnection.setRequestProperty("Authorization", stringBuilder.toString());
            }
            httpURLConnection.setUseCaches(false);
            // The length is the char count of the JSON string, which matches the bytes writeBytes
            // sends only for single-byte characters, since writeBytes keeps just the low byte of
            // each char.
            httpURLConnection.setFixedLengthStreamingMode(jSONObject2.length());
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            dataOutputStream.writeBytes(jSONObject2);
            dataOutputStream.flush();
            dataOutputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuilder stringBuilder2 = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder2.append(new StringBuilder(String.valueOf(readLine)).append("\n").toString());
                }
                bufferedReader.close();
                // getString throws if "userId" is absent, so the outer catch skips the store. When
                // present, the returned id is kept as the guest credential for later uploads.
                String string = new JSONObject(stringBuilder2.toString()).getString("userId");
                if (string != null) {
                    prefs.putString("Guest-Auth", string);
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
     * The list never holds duplicates, so a single remove in unsuppressEvent fully clears an id.
     */
    public static void suppressEvent(int i) {
        if (suppressedEventIds.indexOf(Integer.valueOf(i)) == -1) {
            suppressedEventIds.add(Integer.valueOf(i));
        }
    }

    public static void unsuppressEvent(int i) {
        int indexOf = suppressedEventIds.indexOf(Integer.valueOf(i));
        if (indexOf != -1) {
            suppressedEventIds.remove(indexOf);
        }
    }

    /**
     * Uploads only when both a stored "Token" and a saved push token exist.
     */
    public static void resendNotificationToken() {
        PrefsStore prefs = new PrefsStore(DalsatroApplication.getAppContext());
        String value = prefs.getString("Token");
        String value2 = prefs.getString("NotificationToken");
        if (value != null && !value.isEmpty() && value2 != null && !value2.isEmpty()) {
            uploadNotificationToken(value2);
        }
    }

    /**
     * Every lookup is wrapped separately, so a missing or non-numeric eventType, url or sound
     * falls back to a default instead of dropping the notification.
     */
    private void showNotification(String title, String msg, Map data) {
        Context context = DalsatroApplication.getAppContext();
        try {
            // Suppression is checked before any intent is built. An unparsable eventType is
            // treated as not suppressed.
            if (suppressedEventIds.indexOf(Integer.valueOf(Integer.parseInt((String) data.get("eventType")))) != -1) {
                return;
            }
        } catch (Exception e) {
        }

        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        String str = null;
        try {
            str = (String) data.get("url");
            if (str != null) {
                launchIntentForPackage.setData(Uri.parse(str));
            }
        } catch (Exception e2) {
        }
        int i = -1;
        try {
            i = Integer.parseInt((String) data.get("eventType"));
        } catch (Exception e3) {
        }
        String str2 = "default";
        try {
            if (data.get("sound") != null) {
                str2 = (String) data.get("sound");
            }
        } catch (Exception e4) {
        }
        NotificationDisplayer notificationDisplayer = new NotificationDisplayer(context, 0);
        NotificationPayload notificationPayload = new NotificationPayload();
        notificationPayload.title = title;
        notificationPayload.message = msg;
        notificationPayload.eventId = i;
        notificationPayload.url = str;
        notificationPayload.sound = str2;
        notificationDisplayer.show(notificationPayload, launchIntentForPackage);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only messages whose source matches the configured string resource are handled
        String expectedSource = getString(2131886180);
        if (message != null && message.getFrom() != null && message.getFrom().equals(expectedSource)) {
            Map data = message.getData();
            String str = (String) data.get("title");
            String str2 = (String) data.get("msg");
            // Title and text from the notification part override the data fields only when they
            // are non-null.
            if (message.getNotification() != null) {
                String notificationTitle = message.getNotification().getTitle();
                String notificationMsg = message.getNotification().getBody();
                if (notificationTitle != null) {
                    str = notificationTitle;
                }
                if (notificationMsg != null) {
                    str2 = notificationMsg;
                }
            }
            showNotification(str, str2, data);
        }
    }

    @Override
    public void onNewToken(String token) {
        uploadNotificationToken(token);
    }
}
