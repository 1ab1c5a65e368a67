/*
 * Static helpers that subscribe to or unsubscribe from a Firebase Cloud Messaging topic; an
 * exception thrown by the call is logged and swallowed rather than reaching the caller.
 */
package com.draratro.axnmobile.services;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import timber.log.Timber;

public class RegistrationIntentService {

    public static void subscribeTopic(String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            Timber.d("Subscribed to Push topic: %s", topic);
        } catch (Exception e) {
            Timber.d("Failed to complete token refresh", e);
        }
    }

    public static void unsubscribeTopic(Context context, String topic) {
        try {
            // Failures here are logged as errors, whereas subscribe failures are logged only at
            // debug level.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception e) {
            Timber.e(e, "Error while try to unsubscribe");
        }
    }
}
