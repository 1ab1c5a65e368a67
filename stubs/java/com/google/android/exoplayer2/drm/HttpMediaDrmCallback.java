// Stand-in for ExoPlayer 2's drm.HttpMediaDrmCallback (library not served here): keeps the license URL; it sends
// no license request, so the data source factory and the key request headers are not kept.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class HttpMediaDrmCallback implements MediaDrmCallback {
    private final String defaultLicenseUrl;

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
    }

    public void setKeyRequestProperty(String name, String value) {
    }

    // ---- test hooks (not in the library) ----

    public String getLicenseUrl() {
        return defaultLicenseUrl;
    }
}
