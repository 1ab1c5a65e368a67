// Stand-in for ExoPlayer 2's trackselection.TrackSelectionArray (library not served here): a parameter type only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {}
}
