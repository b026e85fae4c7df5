/*
 * Holds one session event as a value object: an event type, which must not be null, together with
 * session and application info, both of which may be null. Equality, hashing and the text form all
 * use these three fields.
 */
package unnamed;

import com.google.firebase.sessions.ApplicationInfo;
import com.google.firebase.sessions.EventType;
import com.google.firebase.sessions.SessionInfo;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class SessionEvent {
    public final EventType eventType;
    public final SessionInfo sessionData;
    public final ApplicationInfo applicationInfo;

    public SessionEvent(EventType eventType, SessionInfo sessionData, ApplicationInfo applicationInfo) {
        // Only eventType is checked, so sessionData and applicationInfo may be null and are
        // handled that way in equals, hashCode and toString.
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        this.eventType = eventType;
        this.sessionData = sessionData;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionEvent)) {
            return false;
        }
        SessionEvent sessionEvent = (SessionEvent) other;
        // eventType is compared by reference, while the other two fields use a null-tolerant
        // equals.
        return this.eventType == sessionEvent.eventType
                && Intrinsics.areEqual(this.sessionData, sessionEvent.sessionData)
                && Intrinsics.areEqual(this.applicationInfo, sessionEvent.applicationInfo);
    }

    @Override
    public final int hashCode() {
        // Like equals, this accepts a null sessionData or applicationInfo.
        return Objects.hashCode(this.applicationInfo) + ((Objects.hashCode(this.sessionData) + (this.eventType.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SessionEvent(eventType=" + this.eventType + ", sessionData=" + this.sessionData + ", applicationInfo=" + this.applicationInfo + ')';
    }
}
