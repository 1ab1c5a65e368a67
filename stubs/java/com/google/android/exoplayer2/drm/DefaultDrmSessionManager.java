// Stand-in for ExoPlayer 2's drm.DefaultDrmSessionManager (library not served here): keeps the license callback;
// it opens no session, so the DRM scheme, the MediaDrm, the parameters and the multi-session flag are not kept.
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    private final MediaDrmCallback callback;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        this.callback = callback;
    }

    // ---- test hooks (not in the library) ----

    public MediaDrmCallback getMediaDrmCallback() {
        return callback;
    }
}
