// Stand-in for ExoPlayer 2's AnalyticsListener (library not served here): the type addAnalyticsListener takes.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
}
