// Stand-in for ExoPlayer 2's drm.MediaDrmCallback (library not served here): the license request side of DRM.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
