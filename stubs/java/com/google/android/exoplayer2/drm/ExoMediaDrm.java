// Stand-in for ExoPlayer 2's drm.ExoMediaDrm (library not served here).
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T extends ExoMediaCrypto> {
    void release();
}
