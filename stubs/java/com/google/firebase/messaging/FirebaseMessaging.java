// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (no pre-AndroidX version served here): one
// process-wide instance that keeps the set of subscribed topics; no server is contacted.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> subscribedTopics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        subscribedTopics.remove(topic);
        return Tasks.forResult(null);
    }

    /** Topics currently subscribed, in the order they were first subscribed. */
    public Set<String> getSubscribedTopics() {
        return subscribedTopics;
    }
}
