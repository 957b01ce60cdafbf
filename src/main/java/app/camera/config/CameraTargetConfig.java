package app.camera.config;

import app.camera.core.Config;
import app.camera.core.ConfigSource;

/**
 * Config holding the options for the target's name and class.
 *
 * @param <T> the type of the target.
 */
public interface CameraTargetConfig<T> extends ConfigSource {
    /** Option: the class of the target. */
    Config.Option<Class<?>> targetClassOption =
            Config.Option.create("camerax.core.target.class", Class.class);

    /** Option: the name of the target. */
    Config.Option<String> targetNameOption =
            Config.Option.create("camerax.core.target.name", String.class);
}
