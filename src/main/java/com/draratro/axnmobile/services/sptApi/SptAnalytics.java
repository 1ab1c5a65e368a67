/*
 * Sends analytics events to the SPT API through SPTApiManager and keeps undelivered ones in local
 * storage so they can be retried. Each send method passes its request to the matching
 * SPTApiManager call. The status in the callback then decides what happens: the request is
 * serialized with Gson and stored as an AnalyticsItem under a type string, or dropped as a bad
 * request, or logged as sent. manageStoredSessions reads those items back, rebuilds each payload
 * as the request class for its type and sends it again. An item is deleted once a retry succeeds
 * or gets a 400. Interaction events first wait for the stored session so they can carry its id.
 */
package com.draratro.axnmobile.services.sptApi;

import com.draratro.axnmobile.model.database.AnalyticsItem;
import com.draratro.axnmobile.model.database.Session;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.services.data.DataManagerService;
import com.draratro.axnmobile.services.sptApi.requests.SPTAddNewUserRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTAppInteractionRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTInstallationRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTSessionRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTUpdateUserRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTVoucherRequest;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class SptAnalytics {

    public static final String TAG = "SPT-Analytics";
    /**
     * These type strings are written with each stored item and matched again in
     * manageStoredSessions, so renaming one leaves items already stored under the old value
     * unmatched.
     */
    public static final String SESSION = "session";
    public static final String INTERACTION = "interaction";
    public static final String NEW_USER = "new_user";
    public static final String UPDATE_USER = "update_user";
    public static final String INSTALLATION = "installation";
    public static final String VOUCHER = "voucher";
    public static final long SESSION_EXPIRY = 1800000L;

    /**
     * Reads the stored items and resends each one, turning its JSON payload into the request class
     * that belongs to its type string; results come back through handleAnalyticsItemRetry, not
     * through this method.
     */
    public static void manageStoredSessions() {
        DataManagerService.getInstance().getStoredAnalyticsEvents().subscribe(items -> {
            if (!items.isEmpty()) {
                Timber.d("[%s] There are(is) %d stored analytics event(s)", TAG, items.size());
                for (AnalyticsItem item : items) {
                    Timber.d("[%s][%s][%s]", TAG, "Upload from store", item.type);
                    // An item whose type matches no case is neither sent nor deleted, so it stays
                    // in storage.
                    switch (item.type) {
                        case SESSION:
                            SPTApiManager.getInstance().callSession(SPTApiManager.getInstance().getGson().fromJson(item.payload, SPTSessionRequest.class),
                                    status -> handleAnalyticsItemRetry(item, status));
                            break;
                        case INTERACTION:
                            SPTApiManager.getInstance().callAppInteraction(SPTApiManager.getInstance().getGson().fromJson(item.payload, SPTAppInteractionRequest.class),
                                    status -> handleAnalyticsItemRetry(item, status));
                            break;
                        case NEW_USER:
                            SPTApiManager.getInstance().callAddNewUser(SPTApiManager.getInstance().getGson().fromJson(item.payload, SPTAddNewUserRequest.class),
                                    status -> handleAnalyticsItemRetry(item, status));
                            break;
                        case INSTALLATION:
                            SPTApiManager.getInstance().callInstallation(SPTApiManager.getInstance().getGson().fromJson(item.payload, SPTInstallationRequest.class),
                                    status -> handleAnalyticsItemRetry(item, status));
                            break;
                        case UPDATE_USER:
                            SPTApiManager.getInstance().callUpdateUser(SPTApiManager.getInstance().getGson().fromJson(item.payload, SPTUpdateUserRequest.class),
                                    status -> handleAnalyticsItemRetry(item, status));
                            break;
                        case VOUCHER:
                            SPTApiManager.getInstance().callVoucher(SPTApiManager.getInstance().getGson().fromJson(item.payload, SPTVoucherRequest.class),
                                    status -> handleAnalyticsItemRetry(item, status));
                            break;
                    }
                }
            } else {
                Timber.d("[%s] There are no stored analytics events", TAG);
            }
        });
    }

    /**
     * Deletes a resent item from storage when the send succeeded or the server answered 400; any
     * other outcome leaves the item stored for the next manageStoredSessions pass.
     */
    private static void handleAnalyticsItemRetry(AnalyticsItem item, SPTApiManager.Status status) {
        if (status.success) {
            DataManagerService.getInstance().deleteStoredAnalyticsItem(item).subscribe(
                    () -> Timber.d("[%s] Stored  AnalyticsItem sent: %s", TAG, item.payload));

        }
        if (status.code == 400) {
            //delete the request if bad request
            DataManagerService.getInstance().deleteStoredAnalyticsItem(item).subscribe(
                    () -> Timber.d("[%s] Bad request Delete item from analytics table: %s", TAG, item.payload));

        }
    }

    /** The queue id last given, so that items stored in the same millisecond get their own. */
    private static long lastQueueId;

    /**
     * The timestamp is the moment of storing, not the moment the event happened; an item stored in
     * the same millisecond as the one before takes the next number.
     */
    private static synchronized void saveAnalyticsItem(String eventType, String payload) {
        // Two items stored in the same millisecond 1000 get ids 1000 and 1001, and a later one at
        // 1005 gets 1005, so ids stay unique and increasing within the process.
        lastQueueId = Math.max(new Date().getTime(), lastQueueId + 1);
        AnalyticsItem item = new AnalyticsItem(lastQueueId, eventType, payload);
        DataManagerService.getInstance().insertAnalyticsEvent(item).subscribe(() -> {
            Timber.d("[%s][%s][%s] Payload: %s", TAG, "Stored", eventType, payload);
        });
    }


    /**
     * Handles the result of a first send: a storeable status queues the event as JSON under
     * eventType for manageStoredSessions, a 400 is logged and dropped, and anything else is logged
     * as sent. The storeable check runs first.
     */
    private static <T> void handleAnalyticsItemStatus(T event, SPTApiManager.Status status, String eventType) {
        if (status.isStoreable()) {
            saveAnalyticsItem(eventType, SPTApiManager.getInstance().getGson().toJson(event));
        } else if (status.code == 400) {
            //ignore the request if bad request
            Timber.d("[%s] Bad request, Ignore: %s", TAG, SPTApiManager.getInstance().getGson().toJson(event));
        } else {
            Timber.d("[%s][%s][%s]", TAG, "Sent", eventType);
        }
    }

    public static void startSession() {
        DataManagerService.getInstance().getSession().subscribe(session -> {
            // get the session data by loading the session fromdb
        });
    }

    /**
     * The session is passed in rather than loaded; its id and start time go out with the
     * installation id kept by SharedPreferencesManager.
     */
    public static void sendSession(Session session) {
        SPTSessionRequest event = new SPTSessionRequest(session.sessionId, SharedPreferencesManager.getInstallationId(), session.sessionStart);

        SPTApiManager.getInstance().callSession(event, status -> handleAnalyticsItemStatus(event, status, SESSION));
    }


    /**
     * The interaction time is stamped when this is called, before the session lookup, and the
     * request is sent only once getSession emits a session whose id it then carries.
     */
    public static void sendInteraction(SPTAppInteractionRequest event) {
        event.interactionTime = new Date();
        //sessionId is needed, get it from the db
        DataManagerService.getInstance().getSession().subscribe(session -> {
            event.sessionId = session.sessionId;
            SPTApiManager.getInstance().callAppInteraction(event, status -> handleAnalyticsItemStatus(event, status, INTERACTION));
        });
    }

    /**
     * Every event in the list gets the same timestamp and the current session id, but each is
     * sent, and on failure stored, on its own.
     */
    public static void sendInteraction(List<SPTAppInteractionRequest> events) {
        Date date = new Date();
        DataManagerService.getInstance().getSession().subscribe(session -> {
            for (SPTAppInteractionRequest event : events) {
                event.sessionId = session.sessionId;
                event.interactionTime = date;
                SPTApiManager.getInstance().callAppInteraction(event, status -> handleAnalyticsItemStatus(event, status, INTERACTION));
            }
        });
    }

    /**
     * Unlike the interaction methods, the user, installation and voucher senders pass the request
     * on unchanged, filling in no fields.
     */
    public static void sendNewUser(SPTAddNewUserRequest newUser) {
        SPTApiManager.getInstance().callAddNewUser(newUser, status -> handleAnalyticsItemStatus(newUser, status, NEW_USER));
    }

    public static void sendUpdateUser(SPTUpdateUserRequest updateUser) {
        SPTApiManager.getInstance().callUpdateUser(updateUser, status -> handleAnalyticsItemStatus(updateUser, status, UPDATE_USER));
    }


    public static void sendInstallation(SPTInstallationRequest installationRequest) {
        SPTApiManager.getInstance().callInstallation(installationRequest, status -> handleAnalyticsItemStatus(installationRequest, status, INSTALLATION));
    }

    public static void sendVoucher(SPTVoucherRequest voucherRequest) {
        SPTApiManager.getInstance().callVoucher(voucherRequest, status -> handleAnalyticsItemStatus(voucherRequest, status, VOUCHER));
    }

}
