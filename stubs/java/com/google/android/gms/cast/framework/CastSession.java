// Stand-in for Google Cast's CastSession (library not served here): a session with a stand-in device (made by
// the test hook SessionManager.startSession) and the RemoteMediaClient of that device while connected.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final String deviceName;
    private RemoteMediaClient remoteMediaClient;

    CastSession(String sessionId, String deviceName) {
        super(sessionId);
        this.deviceName = deviceName;
    }

    /** The client of the receiver, or null when the session is not connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    void connect() {
        remoteMediaClient = new RemoteMediaClient();
        setConnected(true);
    }

    void disconnect() {
        setConnected(false);
        remoteMediaClient = null;
    }

    // ---- test hook (not in the library) ----

    /** The name given to SessionManager.startSession. */
    public String getDeviceName() {
        return deviceName;
    }
}
