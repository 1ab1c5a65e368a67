// Stand-in for ExoPlayer 2's upstream.DefaultHttpDataSourceFactory (library not served here): keeps the user
// agent and transfer listener it was made with; it opens no connection.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    private final TransferListener listener;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    // ---- test hook (not in the library) ----

    public String getUserAgent() {
        return userAgent;
    }
}
