// Stand-in for Firebase IID's FirebaseInstanceIdService (removed from every firebase-iid served here): a Service
// whose onTokenRefresh a caller invokes directly when the token changes; nothing binds to it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
