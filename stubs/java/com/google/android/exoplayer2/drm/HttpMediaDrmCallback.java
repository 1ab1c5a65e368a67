// Stand-in for ExoPlayer 2's drm.HttpMediaDrmCallback (library not served here): keeps the license URL, the data
// source factory and the key request headers; it sends no license request.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Map;

public final class HttpMediaDrmCallback implements MediaDrmCallback {
    private final String defaultLicenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }

    // ---- test hooks (not in the library) ----

    public String getLicenseUrl() {
        return defaultLicenseUrl;
    }

    public Map<String, String> getKeyRequestProperties() {
        return keyRequestProperties;
    }
}
