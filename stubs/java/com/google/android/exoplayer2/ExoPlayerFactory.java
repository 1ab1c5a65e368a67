// Stand-in for ExoPlayer 2's ExoPlayerFactory (library not served here): makes the SimpleExoPlayer stand-in.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector) {
        return newSimpleInstance(context, renderersFactory, trackSelector, null);
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        // The context is dropped here, unlike ExoPlayer, which uses it to build the player.
        return new SimpleExoPlayer(renderersFactory, trackSelector, drmSessionManager);
    }
}
