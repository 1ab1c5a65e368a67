/*
 * Handles incoming Firebase data messages in one of two ways. A message carrying a "refresh" key
 * starts a fresh instance load with this service as listener, and a loaded instance is handed to
 * HomeActivity. Any other message becomes a local push notification built from its body, icon and
 * page link. Each value is looked up under its plain key first and then under the prefixed key.
 */
package com.draratro.axnmobile.services;

import com.android.volley.NetworkResponse;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.Utilities;

import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class FirebaseNotificationService extends FirebaseMessagingService implements InstanceServiceListener {

    // Keys of auto-created notification payloads may be prefixed with "gcm.notification."

    private static final String LOGTAG = "axn-gcmlistener";
    private static final String GCM_PREFIX = "gcm.notification.";
    private static final String BUNDLE_KEY_NOTIFICATION = "notification";
    private static final String REFRESH = "refresh";
    private static final String INSTANCEUPDATEAT = "instanceUpdatedAt";
    private static final String ICONURL = "icon";
    private static final String BODY = "body";
    private static final String PAGELINK = "pageLink";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> map = message.getData();
        for (String key : map.keySet()) {
            Timber.d("Message bundle key: " + key + " val: " + map.get(key));
        }
        // Only the presence of "refresh" matters; its value is never read.
        if (map.get(REFRESH) != null) {
            Timber.d("instance refresh push received");
            // May be null when neither key form is present; it is passed on unchanged.
            String instanceUpdatedAt = getString(map, INSTANCEUPDATEAT, true);
            // A new InstanceService is created for each push; its outcome comes back through the
            // handle methods below.
            InstanceService instanceService = new InstanceService(this, getApplicationContext(), false);
            instanceService.getInstance(instanceUpdatedAt, true);
        } else {
            Timber.d("normal push noti received");
            String text = getString(map, BODY, true);
            String icon = getString(map, ICONURL, true);
            String pagelink = getString(map, PAGELINK, true);
            Utilities.buildPushNotification(getApplicationContext(), icon, text, pagelink);
        }
    }

    /**
     * Returns null for a null map. Otherwise the plain key wins, e.g. "body" is used before
     * "gcm.notification.body", and null comes back when neither exists.
     */
    private String getString(Map<String,String> map, String key, boolean tryNoti) {
        Timber.d("get string " + key + " from bundle " + map + " recursive: " + tryNoti);
        if (map == null) {
            return null;
        } else {
            String val = map.get(key);
            if (val != null) {
                return val;
            } else {
                return map.get(GCM_PREFIX + key);
            }
        }
    }

    @Override
    public void handleInstance(Instance instance) {
        Timber.d("New instance loaded: " + instance.getInstanceID());
        HomeActivity.setNewInstance(instance);
    }

    @Override
    public void handleInstanceError() {
        Timber.e("Error on instance loading");
    }

    @Override
    public void noInstanceFound() {
        Timber.e("Error on instance loading: noInstanceFound");
    }

    @Override
    public void onNetworkError(NetworkResponse networkResponse) {

    }
}
