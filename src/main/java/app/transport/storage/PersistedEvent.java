package app.transport.storage;

import app.transport.core.EventPayload;
import app.transport.core.TransportContext;

/**
 * Immutable stored event: a numeric id plus its transport context and payload.
 */
final class PersistedEvent extends StoredEvent {
    private final long id;

    private final TransportContext transportContext;

    private final EventPayload event;

    PersistedEvent(
            long id, TransportContext transportContext, EventPayload event) {
        this.id = id;
        // Context and event must be non-null; id is taken as given.
        if (transportContext == null) {
            throw new NullPointerException("Null transportContext");
        } else {
            this.transportContext = transportContext;
            if (event == null) {
                throw new NullPointerException("Null event");
            } else {
                this.event = event;
            }
        }
    }

    @Override
    public EventPayload getEvent() {
        return this.event;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public TransportContext getTransportContext() {
        return this.transportContext;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof StoredEvent) {
            StoredEvent that = (StoredEvent)o;
            return this.id == that.getId() && this.transportContext.equals(that.getTransportContext()) && this.event.equals(that.getEvent());
        } else {
            return false;
        }
    }

    public int hashCode() {
        long idBits = this.id;
        // >>> binds tighter than ^, so the high 32 id bits are folded into the low ones before
        // mixing. It uses the same three fields as equals.
        int h = (int)(idBits ^ idBits >>> 32 ^ 1000003L);
        h *= 1000003;
        h ^= this.transportContext.hashCode();
        h *= 1000003;
        return h ^ this.event.hashCode();
    }

    public String toString() {
        return "PersistedEvent{id=" + this.id + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
