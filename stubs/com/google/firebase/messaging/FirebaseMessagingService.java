// Stand-in for the Firebase messaging library's push service: the host delivers messages and new tokens by calling the overridden methods.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called with a new push token. */
    public void onNewToken(String token) {
    }
}
