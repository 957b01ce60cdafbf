package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Returns the argument unchanged unless it is a ContinuationImpl whose intercepted() returns
 * non-null; then that result is returned.
 */
class ContinuationsKt {
    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        ContinuationImpl continuationImpl;
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        if (continuation instanceof ContinuationImpl) {
            continuationImpl = (ContinuationImpl) continuation;
        } else {
            continuationImpl = null;
        }
        if (continuationImpl == null) {
            return (Continuation<T>) continuation;
        }
        Continuation<Object> intercepted = continuationImpl.intercepted();
        return intercepted == null ? (Continuation<T>) continuation : (Continuation<T>) intercepted;
    }
}
