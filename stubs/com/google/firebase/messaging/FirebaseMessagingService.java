// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): the service
// base class whose callbacks a test (or a run) calls with a RemoteMessage, since no push arrives from
// Google here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
