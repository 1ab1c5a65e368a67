/*
 * Tracks favorited schedule items in a static in-memory set and keeps each item's alarm in step.
 * requestMyFavorites rebuilds the set from alarms stored in shared preferences. The instance
 * methods add or remove single items locally, set or cancel the alarm, and report success to the
 * listener without any network call.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.draratro.axnmobile.model.AppJsonModels.FavoriteItem;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.StoredAlarm;

import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

public class FavoriteService {
    @NonNull
    protected static HashSet<FavoriteItem> myFavorites = new HashSet<>();

    private Context context;
    private FavoriteServiceListener callback;

    public FavoriteService(@NonNull Context context, FavoriteServiceListener callback) {
        this.callback = callback;
        this.context = context;
    }

    public enum FavoriteAction {ADD, DEL}

    public static boolean isFavorited(long id, long channelId) {
        return isFavorited(new FavoriteItem(id, channelId));
    }

    private static boolean isFavorited(FavoriteItem item) {

        return myFavorites.contains(item);
    }

    public static void requestMyFavorites(@NonNull Context context, FavoriteServiceListener listener) {
        Timber.d("Request my favs...");
        // Cleared first, so favorites whose alarms are gone do not survive the reload.
        myFavorites.clear();
        final Iterable<StoredAlarm> alarms = SharedPreferencesManager.readAlarms(context);
        for (StoredAlarm alarm : alarms) {
            myFavorites.add(createFavoriteFromSchedule(alarm.scheduleItem));
        }
        listener.myFavoritesStored();
    }

    public void addFavoriteServer(@NonNull ScheduleItem item) {
        final FavoriteItem favoriteItem = createFavoriteFromSchedule(item);
        addFavorite(item, favoriteItem);
        Timber.d("Add fav...");
        // Success is reported right after the local change and the alarm call.
        callback.handleSuccess(FavoriteAction.ADD, String.valueOf(favoriteItem.getId()));
    }

    private static FavoriteItem createFavoriteFromSchedule(ScheduleItem item) {
        // Every favorite built from a schedule item is typed SCHEDULED.
        return new FavoriteItem(item.getId(), FeedService.ContentType.SCHEDULED, item.getChannelId());
    }

    /**
     * Removes the item locally and cancels its alarm, then reports success at once. No network
     * request is made here.
     */
    public void deleteFavoriteServer(@NonNull ScheduleItem item) {

        Timber.d("Del fav...");
        final FavoriteItem favItem = createFavoriteFromSchedule(item);
        removeFavorite(item, favItem);
        callback.handleSuccess(FavoriteAction.DEL, String.valueOf(favItem.getId()));
    }

    private void addFavorite(ScheduleItem item, FavoriteItem favorite) {
        addFavorite(favorite);
        ScheduleNotificationService.setAlarm(context, item);
    }

    private void addFavorite(FavoriteItem item) {
        myFavorites.add(item);
    }

    private void removeFavorite(ScheduleItem item, FavoriteItem favorite) {
        removeFavorite(favorite);
        ScheduleNotificationService.removeAlarm(context, item);
    }

    public static void removeFavorite(FavoriteItem item) {
        myFavorites.remove(item);
    }

    public static HashSet<FavoriteItem> getMyFavorites() {
        return myFavorites;
    }
}
