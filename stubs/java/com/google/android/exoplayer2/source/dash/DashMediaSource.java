// Stand-in for ExoPlayer 2's source.dash.DashMediaSource (library not served here): keeps the manifest Uri it was
// made with; it loads nothing, so the data source factory is not kept.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {
    private final Uri manifestUri;

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri);
        }
    }

    private DashMediaSource(Uri manifestUri) {
        this.manifestUri = manifestUri;
    }

    // ---- test hooks (not in the library) ----

    public Uri getUri() {
        return manifestUri;
    }
}
