package app.camera.core;

/**
 * A type that holds Config options (written here, like Config).
 */
public interface ConfigSource {
}
