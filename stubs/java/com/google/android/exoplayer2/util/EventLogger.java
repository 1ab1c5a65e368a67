// Stand-in for ExoPlayer 2's util.EventLogger (library not served here): an analytics listener that keeps its
// track selector; the player stand-in sends it no events, so it logs nothing.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class EventLogger implements AnalyticsListener {
    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }
}
