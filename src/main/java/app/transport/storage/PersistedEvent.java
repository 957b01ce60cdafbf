/*
 * Holds, in final fields, a stored event's numeric id with its TransportContext and EventInternal.
 * It extends the library's PersistedEvent, so it can be passed wherever that type is expected.
 * Equality and hashing cover all three fields.
 */
package app.transport.storage;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

final class PersistedEvent extends com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent {
    private final long id;

    private final TransportContext transportContext;

    private final EventInternal event;

    /**
     * Both references must be non-null, because equals and hashCode dereference them without
     * checks.
     */
    PersistedEvent(
            long id, TransportContext transportContext, EventInternal event) {
        this.id = id;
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
    public EventInternal getEvent() {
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

    /**
     * Compares against any instance of the library type through its getters, so objects with an
     * equal id, context and event match even across implementations.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) {
            com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent that = (com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent)o;
            return this.id == that.getId() && this.transportContext.equals(that.getTransportContext()) && this.event.equals(that.getEvent());
        } else {
            return false;
        }
    }

    public int hashCode() {
        long idBits = this.id;
        // Folds the 64-bit id into 32 bits by XOR of its halves, then mixes in each field with the
        // odd multiplier 1000003. For id 1, the start value is 1 ^ 1000003 = 1000002.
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
