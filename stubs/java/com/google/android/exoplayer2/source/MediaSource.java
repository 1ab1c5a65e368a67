// Stand-in for ExoPlayer 2's source.MediaSource (library not served here).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
