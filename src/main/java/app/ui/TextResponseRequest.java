/*
 * A multipart Volley request whose response body is decoded to a String and delivered to the
 * listener given at construction. The charset comes from the response headers; Volley's
 * parseCharset uses ISO-8859-1 when the headers name none.
 */
package app.ui;

import java.io.UnsupportedEncodingException;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class TextResponseRequest  extends MultipartRequest<String> {

    /**
     * The listener is also kept here, so deliverResponse can reach it. A null listener drops the
     * result.
     */
    private Response.Listener<String> callback;

    public TextResponseRequest(int method, String url, final Response.Listener<String> listener, Response.ErrorListener errListener) {
        super(method, url, listener, errListener);
        callback = listener;
    }

    /**
     * If HttpHeaderParser.parseCharset(response.headers) names an encoding the JVM does not support, the bytes are decoded
     * with the platform default charset.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is built from the response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
