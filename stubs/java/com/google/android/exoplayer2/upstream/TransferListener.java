// Stand-in for ExoPlayer 2's upstream.TransferListener (library not served here): the type
// DefaultHttpDataSourceFactory takes.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
