// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): the served
// 20.1.5 can't run here, since its service needs firebase-iid's internals, which the Firebase
// instance-id stand-in replaces. A plain service whose onMessageReceived the push provider calls.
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
}
