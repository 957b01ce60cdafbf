/*
 * Checks that the app's PersistedEvent equals, and hashes like, the library's PersistedEvent built
 * from the same id, transport context and event, compared in both directions. It also differs when
 * any one of the three changes. A null context or a null event is refused at construction.
 */
package app.transport.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import org.junit.Test;

public class PersistedEventTest {

    /**
     * One shared context, so that two events differ only in the part a case changes.
     */
    private static final TransportContext CONTEXT = TransportContext.builder().setBackendName("cct").build();

    /**
     * Fixed times and a fixed payload make two events built with the same transport name equal, so
     * only the name varies between cases.
     */
    private static EventInternal event(String transportName) {
        return EventInternal.builder()
                .setTransportName(transportName)
                .setEventMillis(10)
                .setUptimeMillis(20)
                .setEncodedPayload(new EncodedPayload(Encoding.of("json"), "{}".getBytes()))
                .build();
    }

    @Test
    public void equalityAndHashFollowIdContextAndEvent() {
        PersistedEvent stored = new PersistedEvent(5_000_000_000L, CONTEXT, event("servis"));
        com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent same =
                com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent.create(
                        5_000_000_000L, CONTEXT, event("servis"));

        // Equality is checked from both sides, so each class's equals must accept the other's
        // type, and equal objects must give equal hashes.
        assertEquals(same, stored);
        assertEquals(stored, same);
        assertEquals(same.hashCode(), stored.hashCode());

        // Each of these differs from stored in exactly one part: the id by one, the backend name,
        // or the transport name.
        assertNotEquals(stored, new PersistedEvent(5_000_000_001L, CONTEXT, event("servis")));
        assertNotEquals(stored, new PersistedEvent(5_000_000_000L,
                TransportContext.builder().setBackendName("other").build(), event("servis")));
        assertNotEquals(stored, new PersistedEvent(5_000_000_000L, CONTEXT, event("ariza")));
    }

    @Test
    public void nullContextOrEventIsRefused() {
        assertThrows(NullPointerException.class, () -> new PersistedEvent(1, null, event("servis")));
        assertThrows(NullPointerException.class, () -> new PersistedEvent(1, CONTEXT, null));
    }
}
