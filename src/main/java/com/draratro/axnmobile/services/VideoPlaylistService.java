/*
 * Keeps one shared playlist of videos and a cursor into it. Callers fill the list with addVideo or
 * addAllVideo, place the cursor with seekTo or setToFirst, and step through it with getNextVideo
 * and getPreviousVideo. resetPlaylist empties the list and returns the cursor to 0. Most methods
 * are synchronized on the single instance.
 */
package com.draratro.axnmobile.services;

import com.crashlytics.android.Crashlytics;
import com.draratro.axnmobile.model.GeneralContentWrapper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class VideoPlaylistService {

    private static final String LOGTAG = "axn-playlistservice";

    private List<GeneralContentWrapper> videos = new ArrayList<>();
    private int playlistIndex = 0;

    private static VideoPlaylistService instance = null;

    public static VideoPlaylistService getInstance() {
        if (instance == null) {
            instance = new VideoPlaylistService();
        }
        return instance;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<GeneralContentWrapper> getAllVideo() {
        return videos;
    }

    

    public synchronized VideoPlaylistService resetPlaylist() {
        videos.clear();
        playlistIndex = 0;
        return this;
    }

    /**
     * At the first position this returns null and leaves the cursor where it is, logging the
     * condition to Crashlytics when it is available.
     */
    public synchronized GeneralContentWrapper getPreviousVideo() throws ArrayIndexOutOfBoundsException {

        if (videos == null || videos.size() == 0) {
            if (Crashlytics.getInstance() != null) {
                Crashlytics.getInstance().core.logException(new IllegalStateException("Playlist not inited"));
            }
            return null;
        }

        if (playlistIndex <= 0) {
            Timber.e("Playlist length is " + videos.size());
            if (Crashlytics.getInstance() != null) {
                Crashlytics.getInstance().core.logException(new ArrayIndexOutOfBoundsException("Playlist length is " + videos.size()));
            }
            return null;
        }

        return videos.get(--playlistIndex);
    }

    /**
     * Example: with three videos and the cursor at 2, the check 2 + 1 >= 3 holds, so null is
     * returned and the cursor stays at 2. Otherwise the cursor advances first and the new video is
     * returned.
     */
    public synchronized GeneralContentWrapper getNextVideo() throws ArrayIndexOutOfBoundsException {

        if (videos == null || videos.size() == 0) {
            if (Crashlytics.getInstance() != null) {
                Crashlytics.getInstance().core.logException(new IllegalStateException("Playlist not inited"));
            }
            return null;
        }

        if (playlistIndex + 1 >= videos.size()) {
            Timber.e("Playlist length is " + videos.size());
            if (Crashlytics.getInstance() != null) {
                Crashlytics.getInstance().core.logException(new ArrayIndexOutOfBoundsException("Playlist length is " + videos.size()));
            }
            return null;
        }

        return videos.get(++playlistIndex);
    }

    /**
     * Returns null for an empty playlist; otherwise returns the video at the cursor without moving
     * it.
     */
    public synchronized GeneralContentWrapper getCurrentVideo() {
        if (videos == null || videos.isEmpty()) {
            return null;
        }
        return videos.get(playlistIndex);
    }

    public synchronized int getCurrentPosition() {
        return playlistIndex;
    }

    public synchronized void addVideo(GeneralContentWrapper pContentWrapper) {
        videos.add(pContentWrapper);
    }

    /**
     * Throws IndexOutOfBoundsException when the position is not below the playlist size, so on an
     * empty playlist even 0 fails.
     */
    public synchronized void seekTo(int position) {
        if (videos.size() > position) {
            playlistIndex = position;
        } else {
            throw new IndexOutOfBoundsException("Seek to position " + position + ", playlist length " + videos.size());
        }
    }

    public synchronized void setToFirst() {
        this.seekTo(0);
    }

    /**
     * Appends without moving the cursor.
     */
    public synchronized void addAllVideo(List<GeneralContentWrapper> pContentWrappers) {
        videos.addAll(pContentWrappers);
    }

    /**
     * True exactly when getNextVideo would return a video instead of null.
     */
    public synchronized boolean hasMore() {
        if (videos == null || videos.size() == 0) {
            return false;
        }
        return playlistIndex < videos.size() - 1;
    }

    public int size() {
        return videos.size();
    }


}
