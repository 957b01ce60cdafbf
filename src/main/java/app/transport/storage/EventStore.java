package app.transport.storage;

import app.transport.core.EventPayload;
import app.transport.core.TransportContext;

import java.io.Closeable;

/**
 * Event storage keyed by TransportContext; it is Closeable, so the holder must close it.
 */
public interface EventStore extends Closeable {

    int count();

    void deleteEvents(Iterable<StoredEvent> events);

    /**
     * The next call time is kept separately for each context.
     */
    void setNextCallTime(TransportContext context, long nextCallTime);

    StoredEvent persist(TransportContext context, EventPayload payload);

    Iterable<StoredEvent> loadEvents(TransportContext context);

    Iterable<TransportContext> getTransportContexts();

    void markFailed(Iterable<StoredEvent> events);

    long getNextCallTime(TransportContext context);

    boolean hasPendingEvents(TransportContext context);


}
