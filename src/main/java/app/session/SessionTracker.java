/*
 * Collects timed events into one in-memory Session and hands finished sessions to the host's
 * upload delegate for a Wi-Fi upload. startSession opens a session, resumes the current one, or
 * closes and reports a stale one before opening a new one. endSession either adds a pause marker
 * or closes the session. The record methods append events stamped with milliseconds since the
 * session start, and they do nothing while no session is open or when the name is blank. Every
 * public method is synchronized on the tracker, so these steps never interleave on currentSession.
 */
package app.session;

import android.os.Bundle;

import app.stub.Analytics;
import app.cache.wire.Param;
import app.core.AppActivity;
import app.core.AppUtils;
import app.net.message.Event;
import app.net.message.EventData;
import app.net.message.Session;

import java.util.List;
import java.util.Map;

public class SessionTracker implements Analytics {

    /**
     * Gap limit used by startSession, measured from the newest event or, if there are none, from
     * the session start.
     */
    private static final long MAX_GAP_MS = 5 * 60 * 1000L; // 5 min
    /**
     * Sessions whose duration is below this are dropped instead of queued, both in endSession and
     * in the stale-session path of startSession.
     */
    private static final int MIN_SESSION_MS = 30 * 1000; // 30 sec

    private final AppActivity host;

    /**
     * Null means no open session: isActive returns false and every record method returns without
     * doing anything.
     */
    private Session currentSession;

    public SessionTracker(AppActivity host) {
        this.host = host;
    }

    /**
     * Offset of now from the session start, in milliseconds, narrowed to int; it is the time stamp
     * for every event and the duration set by endSession.
     */
    private static int elapsedMillis(Session session) {
        return (int) (System.currentTimeMillis() - session.startTime);
    }

    @Override
    public synchronized void endSession() {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        // While the host keeps the session, it stays open and gets a "pz" event at the current
        // offset, so a later startSession measures its gap from this marker.
        if (host.shouldKeepSession()) {
            Event event = new Event(elapsedMillis(session), "pz");
            session.getEvents().add(event);
        } else {
            // Cleared before the upload check, so later record calls are ignored and the next
            // startSession builds a new Session.
            currentSession = null;
            session.duration = elapsedMillis(session);

            // sessions shorter than MIN_SESSION_MS are not reported
            if (session.duration >= MIN_SESSION_MS) {
                // For example, a 20,000 ms session is discarded, while a 45,000 ms session is
                // wrapped in EventData and queued.
                host.getUploadModule().getDelegate().queueWifiUpload(new EventData(session));
            }
        }
    }

    @Override
    public synchronized void restoreState(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public synchronized void recordEvent(String name) {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        // A blank name drops the event entirely, even though a session is open.
        if (AppUtils.isBlank(name)) {
            return;
        }
        Event event = new Event(elapsedMillis(session), name);
        session.getEvents().add(event);
    }

    @Override
    public synchronized void recordNumber(String name, String key, Number value) {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        if (AppUtils.isBlank(name)) {
            return;
        }
        Event event = new Event(elapsedMillis(session), name);
        // The parameter is kept only when the key is non-blank and the value is non-null, and it
        // is stored as value.toString(), so 3.5 becomes "3.5".
        if (!AppUtils.isBlank(key) && value != null) {
            event.getParams().add(new Param(key, value.toString()));
        }
        session.getEvents().add(event);
    }

    @Override
    public synchronized void recordString(String name, String key, String value) {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        if (AppUtils.isBlank(name)) {
            return;
        }
        Event event = new Event(elapsedMillis(session), name);
        // Only the key is checked here; the string value is stored as given.
        if (!AppUtils.isBlank(key)) {
            event.getParams().add(new Param(key, value));
        }
        session.getEvents().add(event);
    }

    @Override
    public synchronized void recordEventMaps(String name,
            Map<String, String> stringValues, Map<String, Number> numberValues) {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        if (AppUtils.isBlank(name)) {
            return;
        }
        Event event = new Event(elapsedMillis(session), name);
        // Entries from both maps go into the same parameter list, string entries first and then
        // numeric ones. Entries with blank keys are skipped, and so are numeric entries whose
        // value is null.
        if (stringValues != null && !stringValues.isEmpty()) {
            List<Param> params = event.getParams();
            for (Map.Entry<String, String> entry : stringValues.entrySet()) {
                String key = entry.getKey();
                if (!AppUtils.isBlank(key)) {
                    params.add(new Param(key, entry.getValue()));
                }
            }
        }
        if (numberValues != null && !numberValues.isEmpty()) {
            List<Param> params = event.getParams();
            for (Map.Entry<String, Number> entry : numberValues.entrySet()) {
                String key = entry.getKey();
                Number value = entry.getValue();
                if (!AppUtils.isBlank(key) && value != null) {
                    params.add(new Param(key, value.toString()));
                }
            }
        }
        session.getEvents().add(event);
    }

    @Override
    public synchronized void startSession() {
        long now = System.currentTimeMillis();

        Session session = currentSession;
        // With no open session, a new one starts at now and the gap check below does not run.
        if (session == null) {
            session = new Session();
            session.startTime = now;

            currentSession = session;
            return;
        }

        long lastTickTs;
        List<Event> events = session.getEvents();
        int size = events.size();
        // The newest event marks the last activity; with no events the session start is used
        // instead.
        Event lastEvent = size == 0 ? null : events.get(size - 1);
        if (lastEvent == null) {
            lastTickTs = now - session.startTime;
        } else {
            // Event times are offsets, so they are added to startTime. Example: start 1,000,000,
            // last event 40,000, now 1,400,000 gives a gap of 360,000 ms, which is above the
            // 300,000 ms limit.
            lastTickTs = now - (session.startTime + lastEvent.time);
        }

        // After a gap longer than five minutes the old session is closed at its last event and
        // reported under the same 30-second rule as endSession, and a fresh one starts at now.
        if (lastTickTs > MAX_GAP_MS) {
            // The stale session ends at its last event, not at now, so the idle gap is not
            // counted. With no events the duration is 0 and the session is never queued.
            session.duration = lastEvent == null ? 0 : lastEvent.time;

            if (session.duration >= MIN_SESSION_MS) {
                host.getUploadModule().getDelegate().queueWifiUpload(new EventData(session));
            }

            session = new Session();
            session.startTime = now;
            currentSession = session;
            return;
        }

        // When the gap is within the limit, the same session continues and an "rz" event records
        // the resume offset.
        Event event = new Event(elapsedMillis(session),
                "rz");
        events.add(event);

        currentSession = session;
    }

    @Override
    public synchronized void onStop() {
        // nothing
    }

    @Override
    public synchronized boolean isActive() {
        return currentSession != null;
    }
}
