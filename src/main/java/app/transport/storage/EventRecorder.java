package app.transport.storage;

import app.transport.logging.LogEntry;
import app.transport.logging.Logger;

/**
 * Records log messages with a numeric level and a priority.
 */
public interface EventRecorder {

    void logEvent(long level, LogEntry.Priority priority, String message);

    Logger getLogger();

    void flush();
}
