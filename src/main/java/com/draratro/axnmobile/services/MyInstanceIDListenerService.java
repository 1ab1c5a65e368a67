package com.draratro.axnmobile.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Only logs the refresh; the new token is not passed on here.
        Timber.d("Firebase unique token refreshed!");
    }

}
