// Stand-in for Google Cast's RemoteMediaClient (library not served here): the media channel of a stand-in
// receiver. It keeps what it was asked to load (MediaInfo and MediaLoadOptions), the player state and stream
// position, and its callbacks. A load is answered at once with a status (playing, or paused without autoplay,
// at the requested position); the test hook updateStatus stands in for later status messages.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaLoadOptions loadOptions;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long streamPosition;

    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions loadOptions) {
        this.mediaInfo = mediaInfo;
        this.loadOptions = loadOptions;
        updateStatus(loadOptions.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                loadOptions.getPlayPosition());
    }

    /** Stops the media: the receiver goes idle and holds no media any more. */
    public void stop() {
        mediaInfo = null;
        updateStatus(MediaStatus.PLAYER_STATE_IDLE, 0);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getApproximateStreamPosition() {
        return streamPosition;
    }

    // ---- test hooks (not in the library) ----

    /** The options of the last load. */
    public MediaLoadOptions getMediaLoadOptions() {
        return loadOptions;
    }

    /** A status message from the receiver: sets the player state and position, then tells the callbacks. */
    public void updateStatus(int playerState, long streamPosition) {
        this.playerState = playerState;
        this.streamPosition = streamPosition;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }
}
