package app.coroutines;

import a8.g_2;

/**
 * Returns the argument unchanged unless it is a t7.c_2 whose f() returns non-null; then that
 * result is returned.
 */
class ContinuationsKt {
    public static <T> r7.d_2<T> intercepted(r7.d_2<? super T> continuation) {
        t7.c_2 continuationImpl;
        g_2.e(continuation, "<this>");
        if (continuation instanceof t7.c_2) {
            continuationImpl = (t7.c_2) continuation;
        } else {
            continuationImpl = null;
        }
        if (continuationImpl == null) {
            return (r7.d_2<T>) continuation;
        }
        r7.d_2<Object> intercepted = continuationImpl.f();
        return intercepted == null ? (r7.d_2<T>) continuation : (r7.d_2<T>) intercepted;
    }
}
