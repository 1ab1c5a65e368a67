// Stand-in for ExoPlayer 2's upstream.HttpDataSource (library not served here): the factory type the app's
// buildHttpDataSourceFactory returns.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
    }
}
