// Stand-in for ExoPlayer 2's upstream.DataSource (library not served here): the factory type the media
// sources take.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
