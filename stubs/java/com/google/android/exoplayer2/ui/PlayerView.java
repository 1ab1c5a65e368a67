// Stand-in for ExoPlayer 2's ui.PlayerView (library not served here): a FrameLayout that holds the player, the
// resize mode, whether the built-in controller is used and the playback preparer; it draws no video. It reads no
// XML attributes: the app sets all of these in code.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;
    private boolean useController = true;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    private PlaybackPreparer playbackPreparer;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public boolean getUseController() {
        return useController;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    /** The library resumes its spherical GL surface here; this stand-in has no surface. */
    public void onResume() {
    }

    /** The library pauses its spherical GL surface here; this stand-in has no surface. */
    public void onPause() {
    }

    // ---- test hook (not in the library) ----

    public PlaybackPreparer getPlaybackPreparer() {
        return playbackPreparer;
    }
}
