/*
 * Replacement for the camera library's config types, which no registry here serves (AndroidX
 * camera is not on Maven Central): the option ids the app's camera config declares.
 */
package app.camera.core;

/**
 * A set of options, each known by its id and the class of its value.
 */
public interface Config {

    final class Option<T> {
        private final String id;
        private final Class<?> valueClass;

        private Option(String id, Class<?> valueClass) {
            this.id = id;
            this.valueClass = valueClass;
        }

        public static <T> Option<T> create(String id, Class<?> valueClass) {
            return new Option<>(id, valueClass);
        }

        public String getId() {
            return id;
        }

        public Class<?> getValueClass() {
            return valueClass;
        }
    }
}
