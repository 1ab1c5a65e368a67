// Stand-in for ExoPlayer 2's drm.FrameworkMediaDrm (library not served here): keeps the DRM scheme and whether
// it was released; it opens no platform MediaDrm.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private final UUID uuid;
    private boolean released;

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        return new FrameworkMediaDrm(uuid);
    }

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void release() {
        released = true;
    }
}
