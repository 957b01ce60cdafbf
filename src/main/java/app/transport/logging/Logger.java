package app.transport.logging;

/**
 * What EventRecorder.getLogger() hands back.
 */
public interface Logger {
}
