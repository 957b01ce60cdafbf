/*
 * A Volley request that keeps the raw response body as a DocumentResponse, together with the
 * content type and a file name read from the response headers. Parsing runs in
 * parseNetworkResponse, and deliverResponse then passes the result to the listener.
 */
package app.ui;

import valvotec.model.DocumentResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class DocumentRequest extends Request<DocumentResponse> {

    private final Response.Listener<DocumentResponse> listener;

    public DocumentRequest(int method, String url, Response.Listener<DocumentResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;

    }

    /**
     * Declares octet-stream as the type of any body this request sends.
     */
    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }


    @Override
    protected Response<DocumentResponse> parseNetworkResponse(NetworkResponse response) {
        DocumentResponse document = new DocumentResponse();
        if(response.headers.containsKey("Content-Type")){
            document.setContentType(response.headers.get("Content-Type"));
        }

        if(response.headers.containsKey("Content-Disposition")){
            // For example, 'attachment; filename="a.pdf"' yields a.pdf. Quotes are stripped and
            // whitespace is trimmed. A plain filename wins over an extended "filename*", whose
            // value keeps its charset prefix and encoding; that one is taken only without the other.
            String[] contentDispositionParts = response.headers.get("Content-Disposition").split(";");
            for (String contentDispositionPart : contentDispositionParts){
                if(contentDispositionPart.trim().startsWith("filename")
                        && (document.getFileName() == null || !contentDispositionPart.trim().startsWith("filename*"))){
                    // Only the text between the first and second '=' of the part is kept.
                    document.setFileName(contentDispositionPart.split("=")[1].trim().replaceAll("\"", ""));
                }
            }
        }
        // The whole body is held in memory as a byte array.
        document.setData(response.data);


        // The cache entry is built from the response headers, so Volley's caching follows what the
        // server sent.
        return Response.success(document, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(DocumentResponse response) {
        // With a null listener the parsed document is dropped.
        if (listener!=null){
            listener.onResponse(response);
        }
    }
}
