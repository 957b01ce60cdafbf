package app.ui;

import valvotec.model.DocumentResponse;

/**
 * Builds a DocumentResponse from the raw response: the body bytes, the Content-Type header, and
 * the file name taken from Content-Disposition.
 */
public class DocumentRequest extends t0.m_2<DocumentResponse> {

    private final t0.o_2.b_2<DocumentResponse> listener;

    public DocumentRequest(int method, String url, t0.o_2.b_2<DocumentResponse> listener, t0.o_2.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;

    }

    @Override
    public String n() {
        return "application/octet-stream";
    }


    @Override
    protected t0.o_2<DocumentResponse> J(t0.k_2 response) {
        DocumentResponse document = new DocumentResponse();
        if(response.c.containsKey("Content-Type")){
            document.setContentType(response.c.get("Content-Type"));
        }

        if(response.c.containsKey("Content-Disposition")){
            // For example, 'attachment; filename="a.pdf"' yields a.pdf. Quotes are stripped and
            // whitespace is trimmed. Every part starting with "filename" matches, including
            // "filename*", and the last match wins.
            String[] contentDispositionParts = response.c.get("Content-Disposition").split(";");
            for (String contentDispositionPart : contentDispositionParts){
                if(contentDispositionPart.trim().startsWith("filename")){
                    document.setFileName(contentDispositionPart.split("=")[1].trim().replaceAll("\"", ""));
                }
            }
        }
        // The body bytes are stored even when neither header is present.
        document.setData(response.b);


        return t0.o_2.c(document, u0.e_2.e(response));
    }

    @Override
    protected void i(DocumentResponse response) {
        t0.o_2.b_2<DocumentResponse> listener = this.listener;
        if (listener!=null){
            listener.a(response);
        }
    }
}
