/*
 * Declares per-TransportContext storage of events: persisting payloads, loading them, deleting
 * them or marking them failed, counting them, and tracking the next call time for each context. It
 * extends Closeable, so a store can be released with close or try-with-resources.
 */
package app.transport.storage;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.Closeable;

public interface EventStore extends Closeable {

    int count();

    void deleteEvents(Iterable<PersistedEvent> events);

    void setNextCallTime(TransportContext context, long nextCallTime);

    PersistedEvent persist(TransportContext context, EventInternal payload);

    Iterable<PersistedEvent> loadEvents(TransportContext context);

    Iterable<TransportContext> getTransportContexts();

    void markFailed(Iterable<PersistedEvent> events);

    long getNextCallTime(TransportContext context);

    boolean hasPendingEvents(TransportContext context);


}
