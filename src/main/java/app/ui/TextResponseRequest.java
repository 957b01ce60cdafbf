package app.ui;

import java.io.UnsupportedEncodingException;

public class TextResponseRequest  extends MultipartRequest<String> {

    private t0.o_2.b_2<String> callback;

    public TextResponseRequest(int method, String url, final t0.o_2.b_2<String> listener, t0.o_2.a_2 errListener) {
        super(method, url, listener, errListener);
        callback = listener;
    }

    /**
     * If u0.e_2.f(response.c) names an encoding the JVM does not support, the bytes are decoded
     * with the platform default charset.
     */
    @Override
    protected t0.o_2<String> J(t0.k_2 response) {
        String parsed;
        try {
            parsed = new String(response.b, u0.e_2.f(response.c));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.b);
        }
        return t0.o_2.c(parsed, u0.e_2.e(response));
    }

    /**
     * The response is passed on only when a listener was given.
     */
    @Override
    protected void i(String response) {
        if (callback != null) {
            callback.a(response);
        }
    }
}
