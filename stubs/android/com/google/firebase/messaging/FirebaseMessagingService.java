// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService), written from the app's callers, because Firebase messaging is not served. Messages are delivered by whoever drives the service (a test or a try).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
