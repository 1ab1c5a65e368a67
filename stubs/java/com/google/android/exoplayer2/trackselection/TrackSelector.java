// Stand-in for ExoPlayer 2's trackselection.TrackSelector (library not served here).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
