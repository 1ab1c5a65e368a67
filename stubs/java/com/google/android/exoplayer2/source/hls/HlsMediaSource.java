// Stand-in for ExoPlayer 2's source.hls.HlsMediaSource (library not served here): keeps the playlist Uri and the
// data source factory it was made with; it loads nothing.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory);
        }
    }

    private HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    // ---- test hooks (not in the library) ----

    public Uri getUri() {
        return manifestUri;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
