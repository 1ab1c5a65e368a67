// Stand-in for ExoPlayer 2's trackselection.AdaptiveTrackSelection (library not served here): only its Factory,
// which the app hands to DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory() {}
    }

    private AdaptiveTrackSelection() {}
}
