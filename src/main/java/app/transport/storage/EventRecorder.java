/*
 * Declares logging of a message with a level and a Priority, access to a Logger, and flushing.
 */
package app.transport.storage;

import com.google.android.datatransport.Priority;

import app.transport.logging.Logger;

public interface EventRecorder {

    void logEvent(long level, Priority priority, String message);

    Logger getLogger();

    void flush();
}
