package valvotec.b2d;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.Supplier;

import backend.BackendServer;
import valvotec.model.RequestSingleton;

/**
 * Starts the backend replacement with the seed data on a free port for each test, points the app
 * at it, and gives the app a new request queue.
 */
public class TestBackend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer(Paths.get("stubs/backend/seed.json"));
        System.setProperty("b2d.backend", "http://127.0.0.1:" + server.start(0));
        Field instance = RequestSingleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    protected void after() {
        try {
            // Requests still queued by this test must not reach the next test's server.
            Field instance = RequestSingleton.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            Object singleton = instance.get(null);
            if (singleton != null) {
                Field queueField = RequestSingleton.class.getDeclaredField("mRequestQueue");
                queueField.setAccessible(true);
                RequestQueue queue = (RequestQueue) queueField.get(singleton);
                queue.cancelAll(request -> true);
                queue.stop();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        server.stop();
        System.clearProperty("b2d.backend");
    }

    /** Runs the main looper until the supplier gives a value that is not null or false (10 s at most). */
    public static <T> T waitFor(Supplier<T> supplier) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = supplier.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no answer within 10 s");
        return null;
    }
}
