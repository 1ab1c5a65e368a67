// Stand-in for ExoPlayer 2's source.TrackGroupArray (library not served here): a parameter type only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {}
}
