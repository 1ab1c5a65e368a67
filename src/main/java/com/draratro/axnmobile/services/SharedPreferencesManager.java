/*
 * Persists app state in the default SharedPreferences through static helpers that hold no state of
 * their own; each call opens the preferences itself. Collections such as alarms, page hashes and
 * per-page filter lists are each stored as one Gson JSON string under one key, so every change
 * reads, edits and rewrites the whole value. checkCacheValidity ties these together: it compares
 * the stored version code and page hashes with the current ones, drops stale content through
 * CacheService, removes the matching filters, and then saves the current state for the next
 * comparison. Most writes use commit, so they finish before the method returns.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.StoredAlarm;
import com.draratro.axnmobile.utils.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class SharedPreferencesManager {

    private static final String LOGTAG = "axn-sharedpref";

    /**
     * Preference keys. Changing any value here orphans data already stored under the old key.
     */
    private static final String SP_KEY_ALARMS = "alarm-favs";
    private static final String SP_KEY_FILTERS = "emptyFilters";
    private static final String SP_KEY_AGE_RESTRICTION_USERS = "age-restriction-users";
    private static final String SP_KEY_AGE_RESTRICTION_SESSION = "age-restriction-session";
    private static final String SP_KEY_USER_ACCESS_TOKEN = "user-access-token";
    private static final String SP_KEY_TWITTER_EMAIL_PREFIX = "twitter-email-";
    private static final String SP_KEY_WELCOME = "welcome";
    private static final String LAST_PAGE_HASHES = "lph";
    private static final String LAST_VERSION_CODE = "lvc";
    private static final String SP_KEY_INSTALLATION_ID = "installation-id";
    private static final String SP_KEY_SAVE_SPLASH_IMAGE = "splash_image";
    private static final String SP_KEY_TIPS_AND_TRICKS = "onboarding";
    private static final String SP_KEY_PREINSTALLED_PREMIUM = "preinstalled_premium";
    private static final String SP_KEY_RESIZE_MODE = "resizeMode";


    /**
     * Returns the stored alarms, or a new empty set when nothing is stored (Gson returns null for
     * a null string) or when the JSON cannot be parsed, so callers never get null. The set is
     * built fresh on each call, so changes to it have no effect until storeAlarms writes it back.
     */
    public static Set<StoredAlarm> readAlarms(Context ctx) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String allStoredAlarms = prefs.getString(SP_KEY_ALARMS, null);

        Set<StoredAlarm> alarms = null;
        Gson gson = new Gson();
        try {
            alarms = gson.fromJson(allStoredAlarms, new TypeToken<Set<StoredAlarm>>() {}.getType());
        } catch (Exception e) {
            Timber.e(e,"Error while try to parse stored alarm");
        }

        if (alarms == null) {
            alarms = new HashSet<StoredAlarm>();
        }

        Timber.d("Read alarms from sharedprefs: " + alarms.size());
        return alarms;

    }

    /**
     * Overwrites the whole alarm entry with the JSON of the given set. commit writes synchronously
     * before returning.
     */
    private static void storeAlarms(Context ctx, Set<StoredAlarm> alarms) {

        Timber.d("Store alarms to sharedprefs: " + alarms.size());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString(SP_KEY_ALARMS, gson.toJson(alarms));
        editor.commit();
    }

    /**
     * Read-modify-write of the whole set. Duplicates are decided by StoredAlarm's equals and
     * hashCode, so adding an equal alarm leaves the stored set the same size.
     */
    public static void addAlarm(Context ctx, StoredAlarm alarm) {

        Timber.d("Alarm added to sharedprefs: " + alarm);

        Set<StoredAlarm> alarms = readAlarms(ctx);

        alarms.add(alarm);

        storeAlarms(ctx, alarms);
    }

    /**
     * Removal also depends on StoredAlarm equality. An alarm that is not in the set still causes
     * the unchanged set to be rewritten.
     */
    public static void removeAlarm(Context ctx, StoredAlarm alarm) {
        Timber.d("Alarm removed from sharedprefs: " + alarm);

        Set<StoredAlarm> alarms = readAlarms(ctx);

        alarms.remove(alarm);

        storeAlarms(ctx, alarms);
    }

    /**
     * Deletes the key rather than storing an empty set, and readAlarms then returns an empty set.
     * apply writes asynchronously, unlike the commit used elsewhere.
     */
    public static void clearAlarm(Context ctx) {
        Timber.d("Remove all alarms from prefs! ");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().remove(SP_KEY_ALARMS).apply();
    }

    /**
     * Unlike readAlarms, this returns null both when no hashes have been saved yet and when
     * parsing fails. checkCacheValidity treats null as nothing to compare.
     */
    public static Set<String> getLastPageHashes(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String allStoredHashes = prefs.getString(LAST_PAGE_HASHES, null);

        Set<String> hashes = null;
        Gson gson = new Gson();
        try {
            hashes = gson.fromJson(allStoredHashes, new TypeToken<Set<String>>() {}.getType());
        } catch (Exception e) {
            Timber.e(e, "Error while try to read last page hashes");
        }
        return hashes;
    }

    /**
     * Replaces the stored set with the hashes of the given pages. Duplicate hashes collapse
     * because a HashSet is used.
     */
    public static void setLastPageHashes(List<BasePage> currentPagesPar, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        Set<String> last = new HashSet<String>();
        for (BasePage b : currentPagesPar) {
            last.add(b.getPageHash());
        }
        editor.putString(LAST_PAGE_HASHES, gson.toJson(last));
        editor.commit();
    }

    /**
     * Removes the whole filter map, clearing the filters of every page at once.
     */
    public static void dropAllStoredFilter(Context context) {
        Timber.d("Drop all stored filter");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SP_KEY_FILTERS);
        editor.commit();
    }

    /**
     * Invalidates cached content against the given instance. If the stored version code differs
     * from the running one, the whole content cache is dropped and the new code is saved. Then
     * each page hash saved by the previous call that no longer appears among the instance's pages
     * has its cached content and filters dropped, but only if that page was cached. Example:
     * stored hashes {a, b} and current pages {b, c}: a is dropped (when cached), b is kept, and
     * {b, c} is saved. A null instance returns at once and skips even the version check.
     */
    public static void checkCacheValidity(Instance insPar, Context context) {
        if (insPar == null) {
            return;
        }

        int versionP = Utilities.getVersionCode(context.getApplicationContext());

        Timber.d("Checking appversion, current is: " + versionP);

        // A missing stored value reads as -1, so the first run counts as a mismatch unless the
        // current version code is also -1.
        if (getLastAppVersionCode(context) != versionP) {

            Timber.d("Last version (" + getLastAppVersionCode(context) + ") not matching");

            CacheService.getInstance(context).dropContentCache();
            setLastAppVersionCode(context, versionP);
        }

        Set<String> last = getLastPageHashes(context);

        Timber.d("last page hashes: " + last);

        // Null means no hashes were stored yet or they could not be read, so nothing is dropped on
        // that run.
        if (last != null) {
            for (String hashL : last) {
                boolean found = false;
                // Linear search over the current pages for each old hash. Pages with a null hash
                // never match.
                for (BasePage hashC : insPar.getPages()) {
                    if ((hashC.getPageHash() != null) && hashC.getPageHash().equals(hashL)) {
                        found = true;
                        break;
                    }
                }
                // Filters are removed only together with cached content, so a page that was never
                // cached keeps its filters.
                if (!found && CacheService.getInstance(context).isContentCached(hashL)) {
                    Timber.d("Drop data of page " + hashL);
                    CacheService.getInstance(context).dropContentCache(hashL);
                    // if page is dropped, also drop the filters for this page
                    removeFiltersForPageHash(insPar, context, hashL);
                }
            }
        }
        // Saved last, so the next call compares against this instance's pages.
        setLastPageHashes(insPar.getPages(), context);
    }

    /**
     * Rewrites the whole filter map as one JSON string keyed by page hash.
     */
    public static void storeFilterMap(Context context, Map<String, List<BaseFilter>> map) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString(SP_KEY_FILTERS, gson.toJson(map));
        editor.commit();
    }

    /**
     * Writes back only when the hash is present, so a missing hash or an unreadable map leaves
     * storage untouched.
     */
    public static void removeFiltersForPageHash(Instance insPar, Context context, String hash) {
        Timber.d("removeFiltersForPageHash " + hash);

        Map<String, List<BaseFilter>> filterMap = readFilterMap(context);

        if ((filterMap != null) && filterMap.containsKey(hash)) {
            filterMap.remove(hash);
            storeFilterMap(context, filterMap);
        }
    }

    /**
     * Replaces any existing filter list for the hash. If the stored map is missing or unreadable,
     * a new map is started, and the stored entry is overwritten with only this page's filters.
     */
    public static void storeFiltersForPage(Instance insPar, Context context, String hash, List<BaseFilter> filters) {

        Timber.d("Store filters " + filters + " for page " + hash);
        Map<String, List<BaseFilter>> map = readFilterMap(context);

        if (map == null) {
            map = new HashMap<String, List<BaseFilter>>();
        }

        map.put(hash, filters);

        storeFilterMap(context, map);
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed, so callers must check for
     * null.
     */
    public static Map<String, List<BaseFilter>> readFilterMap(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String allStoredFilters = prefs.getString(SP_KEY_FILTERS, null);

        Map<String, List<BaseFilter>> filterMap = null;
        Gson gson = new Gson();
        try {
            filterMap = gson.fromJson(allStoredFilters, new TypeToken<Map<String, List<BaseFilter>>>() {}.getType());
        } catch (Exception e) {
            Timber.e(e,"Error while try to read filter map");
        }

        return filterMap;
    }

    /**
     * Returns null when the map or the hash is missing, and also when a null list was stored for
     * that hash.
     */
    public static List<BaseFilter> getFiltersForHash(Context context, String hash) {
        Map<String, List<BaseFilter>> map = readFilterMap(context);

        if ((map != null) && map.containsKey(hash)) {
            return map.get(hash);
        }
        return null;
    }

    /**
     * The version code is stored as a string, so it is parsed back here. The default is "-1".
     */
    public static int getLastAppVersionCode(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lastVersionCode = prefs.getString(LAST_VERSION_CODE, "-1");

        return Integer.parseInt(lastVersionCode);
    }

    /**
     * Stored through String.valueOf to match the string that getLastAppVersionCode reads.
     */
    public static void setLastAppVersionCode(Context context, int versionC) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_VERSION_CODE, String.valueOf(versionC));
        editor.commit();
    }

    /**
     * Each name gets its own key by appending it to the prefix, so emails for different names are
     * kept apart.
     */
    public static void storeTwitterEmail(Context context, String name, String email) {
        Timber.d("Store twitter email " + email + " for " + name);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(SP_KEY_TWITTER_EMAIL_PREFIX + name, email);
        editor.commit();
    }

    /**
     * Returns null when no email was stored for this name.
     */
    public static String readTwitterEmail(Context context, String name) {
        Timber.d("Read twitter email for " + name);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String email = prefs.getString(SP_KEY_TWITTER_EMAIL_PREFIX + name, null);
        return email;
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public static void storeWelcomeShown(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(SP_KEY_WELCOME, true);
        editor.commit();

    }

    public static boolean isWelcomeShown(Context ctx) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean isWelcomeShown = prefs.getBoolean(SP_KEY_WELCOME, false);

        return isWelcomeShown;
    }

    /**
     * Stores the current wall-clock time, in milliseconds since the epoch, as the session start.
     */
    public static void storeAgeRestrictionSessionStartNow(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SP_KEY_AGE_RESTRICTION_SESSION, new Date().getTime());
        editor.commit();
    }

    /**
     * Stores 0 instead of removing the key, so a cleared session reads the same as one that never
     * started.
     */
    public static void clearAgeRestrictionSessionStart(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SP_KEY_AGE_RESTRICTION_SESSION, 0L);
        editor.commit();
    }

    /**
     * Returns a calendar at epoch 0 when no start is stored or it was cleared. Callers cannot tell
     * those two cases apart from the value alone.
     */
    public static Calendar getAgeRestrictionSessionStart(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(prefs.getLong(SP_KEY_AGE_RESTRICTION_SESSION, 0L));
        return calendar;
    }

    /**
     * Returns false when no value was ever stored.
     */
    public static Boolean readAgeRestrictionAccepted(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(SP_KEY_AGE_RESTRICTION_USERS, false);
    }

    /**
     * The argument must not be null, because it is unboxed for putBoolean.
     */
    public static void addAgeRestrictionAccepted(Context ctx, Boolean acceptedAgeRestrictionPar) {
        Timber.d("Age restriction added to sharedprefs");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SP_KEY_AGE_RESTRICTION_USERS, acceptedAgeRestrictionPar);
        editor.commit();
    }

    /**
     * Only the token's length is logged, not the token itself. The token must not be null, because
     * length() is called on it.
     */
    public static void storeUserAccessToken(Context ctx, String accessToken) {
        Timber.d("Store access token to sharedprefs: " + accessToken.length());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SP_KEY_USER_ACCESS_TOKEN, accessToken);
        editor.commit();
    }

    /**
     * An absent token reads as an empty string, not null.
     */
    public static String readUserAccessToken(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String accessToken = prefs.getString(SP_KEY_USER_ACCESS_TOKEN, "");
        return accessToken;
    }

    /**
     * Removes the key, so readUserAccessToken falls back to its empty default.
     */
    public static void deleteUserAccessToken(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SP_KEY_USER_ACCESS_TOKEN);
        editor.commit();
    }

    /**
     * This method and those below it take no Context; they use the context returned by the
     * application class instead.
     */
    public static String getInstallationId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        return prefs.getString(SP_KEY_INSTALLATION_ID, "");
    }

    /**
     * Defaults to 0 when no mode has been stored.
     */
    public static int getVideoResizeMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        return prefs.getInt(SP_KEY_RESIZE_MODE, 0);
    }

    public static void setVideoResizeMode(int resizeMode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SP_KEY_RESIZE_MODE, resizeMode);
        editor.commit();
    }


    public static void setInstallationId(String installationId) {
        Timber.d("Store installationId. ");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SP_KEY_INSTALLATION_ID, installationId);
        editor.commit();
    }

    /**
     * Returns false until setPreinstalledPremium stores true.
     */
    public static boolean isPreinstallPremiumShowed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        return prefs.getBoolean(SP_KEY_PREINSTALLED_PREMIUM, false);
    }

    public static void setPreinstalledPremium(boolean shown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SP_KEY_PREINSTALLED_PREMIUM, shown);
        editor.commit();
    }

    /**
     * Returns false until setTipsAndTricksShowed stores true.
     */
    public static boolean isTipsAndTrickShowed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        return prefs.getBoolean(SP_KEY_TIPS_AND_TRICKS, false);
    }

    public static void setTipsAndTricksShowed(boolean shown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SP_KEY_TIPS_AND_TRICKS, shown);
        editor.commit();
    }

    /**
     * Stores only the URL string; getSplashImageUrl returns an empty string when none has been
     * saved.
     */
    public static void saveSplashImage(String imageUrl) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SP_KEY_SAVE_SPLASH_IMAGE, imageUrl);
        editor.commit();
    }

    public static String getSplashImageUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        return prefs.getString(SP_KEY_SAVE_SPLASH_IMAGE, "");
    }

    /**
     * The key comes from a string resource, so it matches any other code that reads the same
     * resource. Defaults to false.
     */
    public static boolean getAllowAutoHighQualtyOnWifi(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.high_quality_on_wifi_key), false);
    }

    /**
     * Defaults to "high" when no quality has been chosen under the resource key.
     */
    public static String getVideoQualityPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.pref_video_quality_key), "high");
    }

}
