// Stand-in for ExoPlayer 2's drm.DrmSessionManager (library not served here).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
