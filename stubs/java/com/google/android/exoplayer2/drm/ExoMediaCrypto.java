// Stand-in for ExoPlayer 2's drm.ExoMediaCrypto (library not served here): the bound of the DRM generics.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
