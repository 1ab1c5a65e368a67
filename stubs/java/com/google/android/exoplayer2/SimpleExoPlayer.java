// Stand-in for ExoPlayer 2's SimpleExoPlayer (library not served here): decodes and renders nothing, but keeps
// the player's state (media source, playback state, playWhenReady, position, duration, audio attributes) and
// tells its Player.EventListeners of state changes. As nothing plays, a test moves it on with the hooks
// setPlaybackState and setDuration.
package com.google.android.exoplayer2;

import android.media.MediaCodec;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
    private final TrackSelector trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long durationMs = C.TIME_UNSET;
    private int videoScalingMode = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private AudioAttributes audioAttributes;

    SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            positionMs = 0;
        }
        changeState(STATE_BUFFERING);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    /** No listener hears of this player after release. */
    @Override
    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
        analyticsListeners.clear();
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
    }

    public AudioAttributes getAudioAttributes() {
        return audioAttributes;
    }

    /** The format of the video being played: none, as nothing is decoded. */
    public Format getVideoFormat() {
        return null;
    }

    private void changeState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    // ---- test hooks (not in the library) ----

    /** The media source the player was last prepared with. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public TrackSelector getTrackSelector() {
        return trackSelector;
    }

    public DrmSessionManager<FrameworkMediaCrypto> getDrmSessionManager() {
        return drmSessionManager;
    }

    /** Moves the player to a playback state (as its renderers would), telling the listeners. */
    public void setPlaybackState(int state) {
        changeState(state);
    }

    /** Sets the duration of the media, as a loaded source would make it known. */
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }
}
