// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no pre-AndroidX version served here):
// a Service whose onMessageReceived a caller invokes directly with a RemoteMessage; nothing binds to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
