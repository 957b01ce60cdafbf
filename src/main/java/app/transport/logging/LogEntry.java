package app.transport.logging;

/**
 * A log message as EventRecorder records it.
 */
public final class LogEntry {

    /** The priorities of the served transport library. */
    public enum Priority {
        DEFAULT, VERY_LOW, HIGHEST
    }
}
