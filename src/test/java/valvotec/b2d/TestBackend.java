package valvotec.b2d;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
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
            if (instance.get(null) != null) {
                queue().cancelAll(request -> true);
                queue().stop();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        server.stop();
        System.clearProperty("b2d.backend");
    }

    /** The app's request queue. */
    private static RequestQueue queue() throws ReflectiveOperationException {
        Field queueField = RequestSingleton.class.getDeclaredField("mRequestQueue");
        queueField.setAccessible(true);
        return (RequestQueue) queueField.get(RequestSingleton.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** An answer of a server that is down. */
    public static final BackendServer.Endpoint DOWN = request -> new BackendServer.Reply(503, "text/plain", "Service Unavailable");

    /** Holds the endpoint's answers back, as a slow network does. */
    public Held hold(String endpoint, BackendServer.Endpoint answer) throws ReflectiveOperationException {
        return new Held(endpoint, answer);
    }

    public class Held {
        private final CountDownLatch asked = new CountDownLatch(1);
        private final CountDownLatch release = new CountDownLatch(1);
        private final AtomicBoolean handled = new AtomicBoolean();

        Held(String endpoint, BackendServer.Endpoint answer) throws ReflectiveOperationException {
            server.route(endpoint, request -> {
                asked.countDown();
                release.await(10, TimeUnit.SECONDS);
                return answer.handle(request);
            });
            queue().addRequestFinishedListener(request -> {
                if (request.getUrl().endsWith("/" + endpoint)) {
                    handled.set(true);
                }
            });
        }

        /**
         * Once the app's request has reached the backend, runs step (the user leaves the screen),
         * then lets the answers go and runs the main looper until the app has handled the first.
         */
        public void answerAfter(Runnable step) {
            waitFor(() -> asked.getCount() == 0);
            step.run();
            release.countDown();
            waitFor(handled::get);
        }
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
