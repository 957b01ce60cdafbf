/*
 * Tests ContinuationsKt.intercepted with three continuations: a ContinuationImpl whose context
 * holds an interceptor, one whose context is empty, and a plain continuation that is not a
 * ContinuationImpl. Only the first is swapped for what the interceptor returns; the other two come
 * back exactly as passed.
 */
package app.coroutines;

import static org.junit.Assert.assertSame;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.junit.Test;

public class ContinuationsKtTest {

    /**
     * Builds a continuation that only reports the given context and ignores resumption. That is
     * enough to give a Step its context, or to serve as the non-ContinuationImpl case.
     */
    private static Continuation<Object> plain(CoroutineContext context) {
        return new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return context;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
    }

    /**
     * A minimal ContinuationImpl. Its context comes from the completion passed in, so whether it
     * is intercepted depends on that completion's context.
     */
    private static class Step extends ContinuationImpl {
        Step(Continuation<Object> completion) {
            super(completion);
        }

        @Override
        protected Object invokeSuspend(Object result) {
            return result;
        }
    }

    /**
     * Registered under ContinuationInterceptor.Key, so a context lookup by that key finds it. It
     * always returns the same wrapper, so the test can check identity.
     */
    private static class Interceptor extends AbstractCoroutineContextElement implements ContinuationInterceptor {
        final Continuation<Object> wrapper = plain(EmptyCoroutineContext.INSTANCE);

        Interceptor() {
            super(ContinuationInterceptor.Key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
            return (Continuation<T>) wrapper;
        }

        @Override
        public void releaseInterceptedContinuation(Continuation<?> continuation) {
        }
    }

    @Test
    public void givesTheInterceptedContinuationOrTheArgument() {
        Interceptor interceptor = new Interceptor();
        Step intercepted = new Step(plain(interceptor));
        assertSame(interceptor.wrapper, ContinuationsKt.intercepted(intercepted));

        Step notIntercepted = new Step(plain(EmptyCoroutineContext.INSTANCE));
        assertSame(notIntercepted, ContinuationsKt.intercepted(notIntercepted));

        // other has the intercepting context but is not a ContinuationImpl, so intercepted returns
        // it as is.
        Continuation<Object> other = plain(interceptor);
        assertSame(other, ContinuationsKt.intercepted(other));
    }
}
