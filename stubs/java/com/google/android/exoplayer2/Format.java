// Stand-in for ExoPlayer 2's Format (library not served here): only the bitrate the app reads.
package com.google.android.exoplayer2;

public final class Format {
    public final int bitrate;

    /** Stand-in constructor (the library builds formats through static factories). */
    public Format(int bitrate) {
        this.bitrate = bitrate;
    }
}
