/*
 * Checks that the factory, given a context supplier, names the storage database after the app's
 * package, which is valvotec.b2d for Robolectric's application.
 */
package app.transport.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseNameFactoryTest {

    @Test
    public void getGivesTheStorageDatabaseName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("valvotec.b2d", DatabaseNameFactory.create(() -> context).get());
    }
}
