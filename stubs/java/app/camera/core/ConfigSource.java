/*
 * Replacement for the camera library's config types, which no registry here serves (AndroidX
 * camera is not on Maven Central): the option ids the app's camera config declares.
 */
package app.camera.core;

/**
 * A type that holds Config options.
 */
public interface ConfigSource {
}
