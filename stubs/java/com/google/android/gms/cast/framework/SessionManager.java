// Stand-in for Google Cast's SessionManager (library not served here): keeps the current session and the
// registered listeners. No device is ever found on its own: a test connects a stand-in device with the hook
// startSession(deviceName) and the listeners hear onSessionStarting/onSessionStarted, as from a real device.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SessionManager {
    private static final int SUCCESS = 0;

    private final Map<SessionManagerListener<?>, Class<?>> listeners = new LinkedHashMap<>();
    private Session currentSession;

    SessionManager() {
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        listeners.put(listener, sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession instanceof CastSession ? (CastSession) currentSession : null;
    }

    /** Ends the current session, if any: the listeners hear onSessionEnding, then onSessionEnded. */
    public void endCurrentSession(boolean stopCasting) {
        final Session session = currentSession;
        if (session == null) {
            return;
        }
        tell(session, l -> l.onSessionEnding(session));
        ((CastSession) session).disconnect();
        currentSession = null;
        tell(session, l -> l.onSessionEnded(session, SUCCESS));
    }

    @SuppressWarnings("unchecked")
    private void tell(Session session, Call call) {
        List<Map.Entry<SessionManagerListener<?>, Class<?>>> entries = new ArrayList<>(listeners.entrySet());
        for (Map.Entry<SessionManagerListener<?>, Class<?>> entry : entries) {
            if (entry.getValue().isInstance(session)) {
                call.on((SessionManagerListener<Session>) entry.getKey());
            }
        }
    }

    private interface Call {
        void on(SessionManagerListener<Session> listener);
    }

    // ---- test hook (not in the library) ----

    /**
     * Connects to a stand-in Cast device, as a user picking it from the cast button would: any current
     * session ends first, then the listeners hear onSessionStarting and onSessionStarted with the new,
     * connected session.
     */
    public CastSession startSession(String deviceName) {
        endCurrentSession(true);
        final CastSession session = new CastSession(UUID.randomUUID().toString(), deviceName);
        tell(session, l -> l.onSessionStarting(session));
        session.connect();
        currentSession = session;
        tell(session, l -> l.onSessionStarted(session, session.getSessionId()));
        return session;
    }
}
