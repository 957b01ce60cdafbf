/*
 * Checks that the two target config options keep their string ids and value types: the class
 * option holds a Class and the name option holds a String.
 */
package app.camera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CameraTargetConfigTest {

    @Test
    public void optionsCarryTheirIdsAndClasses() {
        assertEquals("camerax.core.target.class", CameraTargetConfig.targetClassOption.getId());
        // assertSame works here because each loaded class has exactly one Class object.
        assertSame(Class.class, CameraTargetConfig.targetClassOption.getValueClass());
        assertEquals("camerax.core.target.name", CameraTargetConfig.targetNameOption.getId());
        assertSame(String.class, CameraTargetConfig.targetNameOption.getValueClass());
    }
}
