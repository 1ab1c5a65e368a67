// Stand-in for ExoPlayer 2's source.hls.HlsMediaSource (library not served here): keeps the playlist Uri it was
// made with; it loads nothing, so the data source factory is not kept.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    private final Uri manifestUri;

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri);
        }
    }

    private HlsMediaSource(Uri manifestUri) {
        this.manifestUri = manifestUri;
    }

    // ---- test hooks (not in the library) ----

    public Uri getUri() {
        return manifestUri;
    }
}
