// Stand-in for ExoPlayer 2's drm.FrameworkMediaCrypto (library not served here): a type argument only.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
    private FrameworkMediaCrypto() {}
}
