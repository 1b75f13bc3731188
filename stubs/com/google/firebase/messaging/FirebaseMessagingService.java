// Stand-in for Firebase Cloud Messaging's service (not served). No push server is reached, so
// messages arrive only when someone (a test) calls onMessageReceived with a RemoteMessage.
// The base implementation does nothing, and the service cannot be bound.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
