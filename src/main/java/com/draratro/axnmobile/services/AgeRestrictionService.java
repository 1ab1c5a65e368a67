/*
 * Decides whether 18+ content must still be gated. An item or collection needs the gate when it
 * carries the "18+" tag, unless the stored acceptance flag is set and the acceptance session began
 * within the last 24 hours; onAccepted writes both values to shared preferences so later checks
 * pass.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;
import com.draratro.axnmobile.model.GeneralContentWrapper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import timber.log.Timber;

public class AgeRestrictionService {
    private static final int VALID_HOURS = 24;

    /**
     * Stops at the first video tagged "18+"; a null collection or video list is logged and treated
     * as unrestricted, so the method returns false.
     */
    public static boolean checkAgeRestriction(VideoCollection vc) {
        Timber.d("checkAgeRestriction: " + vc);
        boolean still18 = false;
        try {
            for (VideoItem videoItem : vc.getVideoItems()) {
                if (videoItem.getTags() != null && videoItem.getTags().contains("18+")) {
                    still18 = true;
                    break;
                }
            }
        } catch (NullPointerException error) {
            Timber.e(error, "Error while checking age restriction on videocollection: " + vc);
        }
        return still18 && !(isLoggedInUserAccepted() && sessionIsValid());
    }

    public static boolean checkAgeRestriction(GeneralContentWrapper item) {
        Timber.d("checkAgeRestriction: " + item);
        boolean still18 = false;
        try {
            // A null tag list throws here and, once logged, leaves the result false.
            if (item.getTags().contains("18+")) {
                still18 = !(isLoggedInUserAccepted() && sessionIsValid());
            }
        } catch (NullPointerException error) {
            Timber.e(error, "Error while checking age restriction on item: " + item);
        }
        return still18;
    }

    public static void onAccepted() {
        Timber.d("onAccepted");
        // Records acceptance and then stamps the session start with the current time, which
        // together reset the 24-hour window.
        loggedInUserAccepted();
        startSession();
    }

    private static boolean isLoggedInUserAccepted() {
        Timber.d("isLoggedInUserAccepted");
        return SharedPreferencesManager.readAgeRestrictionAccepted(SonyMobileApplication.getContext());
    }

    private static void loggedInUserAccepted() {
        Timber.d("loggedInUserAccepted");
        SharedPreferencesManager.addAgeRestrictionAccepted(SonyMobileApplication.getContext(), true);
    }

    private static boolean sessionIsValid() {
        Timber.d("sessionIsValid");
        // Valid when the stored start falls after the moment 24 hours back: a start 10 hours ago
        // passes, one 30 hours ago fails.
        Calendar cal = new GregorianCalendar();
        // here we remove VALID_HOURS hours from the current datetime
        cal.add(Calendar.HOUR_OF_DAY, -VALID_HOURS);
        return cal.before(SharedPreferencesManager.getAgeRestrictionSessionStart(SonyMobileApplication.getContext()));
    }


    private static void startSession() {
        Timber.d("startSession");
        SharedPreferencesManager.storeAgeRestrictionSessionStartNow(SonyMobileApplication.getContext());
    }
}
