// Stand-in for ExoPlayer 2's PlaybackPreparer (library not served here).
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
