/*
 * Owns the app's Room database and exposes its analytics DAO through RxJava types: reads come back
 * as Single and writes as Completable, each subscribed on the io scheduler and observed on the
 * Android main thread. One shared instance is kept, and it is rebuilt whenever its database has
 * been closed. getSession is the main path: it loads the stored session and replaces it with a
 * fresh one after thirty minutes of inactivity or on any failure. Each fresh session is passed to
 * SptAnalytics once it is stored. Queued analytics items are inserted, listed and deleted one at a
 * time.
 */
package com.draratro.axnmobile.services.data;

import android.arch.persistence.room.Room;
import android.support.annotation.NonNull;

import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.database.AnalyticsItem;
import com.draratro.axnmobile.model.database.Session;
import com.draratro.axnmobile.services.sptApi.SptAnalytics;

import io.reactivex.Completable;
import io.reactivex.CompletableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DataManagerService {


    private static volatile DataManagerService instance = null;
    /**
     * Static and shared by every instance; each construction replaces it with a newly built
     * database object.
     */
    private static SonyDatabase mSonyDatabase;
    private static final Object lock = new Object();

    private DataManagerService() {

        mSonyDatabase = Room.databaseBuilder(SonyMobileApplication.getContext(),
                SonyDatabase.class, "sony-database")
                .addMigrations(SonyDatabaseMigration.MIGRATION_15_16)
                .addMigrations(SonyDatabaseMigration.MIGRATION_16_17)
                .build();
    }


    public static DataManagerService getInstance() {

        DataManagerService result = instance;
        // Unlocked first check; the second check inside the lock stops two threads from both
        // building a database. On the first call instance is null, so the short-circuit keeps
        // mSonyDatabase from being read before it is set.
        if (result == null || !mSonyDatabase.isOpen()) {
            synchronized (lock) {
                result = instance;
                if (result == null || !mSonyDatabase.isOpen()) {
                    instance = result = new DataManagerService();
                }
            }
            // Logged on every pass through the slow path, including when another thread already
            // rebuilt the instance while this one waited for the lock.
            Timber.e("DataManager not initialized! Initializing!");
        }
        return result;
    }

    @NonNull
    protected final CompletableTransformer applyCompleteableDefaultTransformers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    @NonNull
    protected final <T> SingleTransformer<T, T> applySingleDefaultTransformers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    private Single<Session> getSessionFromDb() {
        return mSonyDatabase.analyticsDao().getSession()
                .compose(this.applySingleDefaultTransformers());
    }


    public Single<List<AnalyticsItem>> getStoredAnalyticsEvents() {
        return mSonyDatabase.analyticsDao().getStoredAnalyticsItems()
                .compose(this.applySingleDefaultTransformers());
    }


    public Completable deleteStoredAnalyticsItem(AnalyticsItem item) {

        return Completable.fromAction(() -> mSonyDatabase.analyticsDao()
                .delete(item))
                .compose(this.applyCompleteableDefaultTransformers());
    }

    public Single<com.draratro.axnmobile.model.database.Session> getSession() {

        // The map runs after the observeOn(main thread) applied in getSessionFromDb, so the age
        // check and the subscribe calls it starts happen on the main thread.
        return getSessionFromDb().map(session -> {
            /**
             * This will check if more than 30mins have passed from last interaction
             * If it has create a new Session and insert it into Database
             */

            long diff = new Date().getTime() - session.lastInteraction.getTime();
            // Example: a last interaction 31 minutes ago gives a diff of 1,860,000 ms, which is
            // over the 1,800,000 ms (30 minute) limit, so a new session replaces it. At exactly 30
            // minutes the old session is kept.
            if (diff > 1800000L) {
                // The delete and insert are started without waiting, so the new session is
                // returned before either has finished.
                deleteSession(session).subscribe();
                Session newSession = new Session();

                getInstance().addSession(newSession).subscribe(() -> {
                    SptAnalytics.sendSession(newSession);
                });

                return newSession;

            }
            return session;
        })
             .onErrorReturn(throwable -> {
                 Session newSession = new Session();
                 getInstance().addSession(newSession).subscribe(() -> {
                     SptAnalytics.sendSession(newSession);
                 });
                 return newSession;
             });


    }


    public Completable insertAnalyticsEvent(AnalyticsItem item) {
        return Completable.fromAction(() -> mSonyDatabase.analyticsDao()
                .insert(item))
                .compose(this.applyCompleteableDefaultTransformers());
    }

    public Completable addSession(com.draratro.axnmobile.model.database.Session session) {
        return Completable.fromAction(() -> mSonyDatabase.analyticsDao()
                .addSession(session))
                .compose(this.applyCompleteableDefaultTransformers());
    }

    public Completable deleteSession(com.draratro.axnmobile.model.database.Session session) {
        return Completable.fromAction(() -> mSonyDatabase.analyticsDao().delete(session))
                .compose(this.applyCompleteableDefaultTransformers());
    }


    class PremiumCheckExcpetion extends Exception {

    }
}
