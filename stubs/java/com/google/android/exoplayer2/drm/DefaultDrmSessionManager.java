// Stand-in for ExoPlayer 2's drm.DefaultDrmSessionManager (library not served here): keeps the DRM scheme, the
// MediaDrm, the license callback and the multi-session flag; it opens no session.
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final boolean multiSession;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.multiSession = multiSession;
    }

    // ---- test hooks (not in the library) ----

    public UUID getUuid() {
        return uuid;
    }

    public MediaDrmCallback getMediaDrmCallback() {
        return callback;
    }

    public boolean isMultiSession() {
        return multiSession;
    }
}
