// Stand-in for Google Cast's MediaStatus (library not served here): the player state constants, with the
// library's values.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private MediaStatus() {}
}
