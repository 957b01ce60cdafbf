package app.ui;

import com.android.volley.Request;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a multipart/form-data body in memory: all text parts, then all file parts, then the
 * closing delimiter. Parts are kept in HashMaps, so order within each group does not follow
 * insertion order, and a repeated key replaces the earlier part.
 */
public abstract class MultipartRequest<T> extends Request<T>{

    private Response.Listener<T> listener;
    private Map<String, KeyValue> textParts = null;
    private Map<String, KeyValue> fileParts = null;
    private String boundary;
    private int boundaryTime;

    public MultipartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        this.listener = listener;
        this.textParts = new HashMap<String, KeyValue>();
        this.fileParts = new HashMap<String, KeyValue>();
        // Seconds since the epoch, so two requests created within the same second get the same
        // boundary.
        this.boundaryTime = (int) (System.currentTimeMillis() / 1000);
        // The content-type header carries the bare number and the body lines add the "--" prefix.
        // For boundaryTime 1234 the header says boundary=1234, each part opens with "--1234" and
        // the body ends with "--1234--".
        this.boundary = "--" + this.boundaryTime;
    }


    /** writes the files content into the DataOutputStream object */
    private void writeFilePart(DataOutputStream oos, String key, File file, String mimetype) throws IOException{
        oos.writeBytes(getBoundary());
        oos.writeBytes("\r\n");
        // writeBytes keeps only the low eight bits of each char, so key and file name arrive
        // unchanged only if they are ASCII. Only text values go through UTF-8.
        oos.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", key, file.getName()));
        oos.writeBytes("\r\n");
        oos.writeBytes("Content-Type: " + mimetype);
        oos.writeBytes("\r\n");
        oos.writeBytes("Content-Transfer-Encoding: binary");
        oos.writeBytes("\r\n");
        oos.writeBytes("\r\n");

        // The file is closed however the copy ends.
        try (FileInputStream fis = new FileInputStream(file)) {

            int maxBufferSize  = 1024 * 1024;
            // A zero-length file gives a zero-size buffer and read returns 0, so the loop is
            // skipped. Only the part headers and the trailing CRLF are written.
            int bufferSize = Math.min(fis.available(), maxBufferSize);
            byte []buffer = new byte[bufferSize];
            int bytesRead;

            // Only the bytes a read returned are written; a short read leaves the rest of the
            // buffer as it was.
            while((bytesRead = fis.read(buffer, 0, bufferSize)) > 0) {
                oos.write(buffer, 0, bytesRead);
                bufferSize = Math.min(fis.available(), maxBufferSize);
            }
        }

        oos.writeBytes("\r\n");
    }

    /** write the body start from text fields to files fields */
    private void writeBody(DataOutputStream oos) throws IOException {


        Map<String, KeyValue> textParts = this.getTextParts();
        Map<String, KeyValue> fileParts = this.getFileParts();

        for (Map.Entry<String, KeyValue> entry : textParts.entrySet()) {

            KeyValue kv = entry.getValue();

            writeTextPart(oos, entry.getKey(), kv);
        }

        for (Map.Entry<String, KeyValue> entry : fileParts.entrySet()) {

            String fileName = entry.getValue().value;

            File file = new File(fileName);

            // Checked before any byte of the part is written. The exception reaches getBody, which
            // fails the request with it.
            if (!file.exists()) throw new IOException(String.format("File not found: %s", file.getAbsolutePath()));
            if (file.isDirectory()) throw new IOException(String.format("File is a directory: %s", file.getAbsolutePath()));

            writeFilePart(oos, entry.getKey(), file, entry.getValue().key);
        }

        oos.writeBytes(getBoundary() + "--");
        oos.writeBytes("\r\n");
    }

    /** writes the text fields into the DataOutputStream object*/
    private void writeTextPart(DataOutputStream oos, String key, KeyValue kv) throws IOException{
        oos.writeBytes(getBoundary());
        oos.writeBytes("\r\n");
        oos.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"", key));
        oos.writeBytes("\r\n");
        oos.writeBytes("Content-Type: " + kv.key);
        oos.writeBytes("\r\n");
        oos.writeBytes("\r\n");
        oos.write(kv.value.getBytes(Charset.forName("UTF-8")));
        oos.writeBytes("\r\n");
    }

    public MultipartRequest<T> addFile(String key, String value, String mimetype){
        // KeyValue.key holds the mime type and value holds the file path; writeBody reads them
        // back in that sense.
        this.fileParts.put(key, new KeyValue(mimetype, value));
        return this;
    }

    public MultipartRequest<T>  addText(String key, String value){
        // Text parts always go out as text/plain.
        this.textParts.put(key, new KeyValue("text/plain", value));
        return this;
    }

    public int getBoundaryTime() {
        return boundaryTime;
    }

    public String getBoundary() {
        return this.boundary;
    }

    public Map<String, KeyValue> getFileParts() {
        return fileParts;
    }

    public Map<String, KeyValue> getTextParts() {
        return textParts;
    }


    public String getCharsetName() {
        return "utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            this.writeBody(dos);
            return bos.toByteArray();
        } catch (IOException ex) {
            // Writing failed, for example a missing file or a path that is a directory: the
            // request is not sent, and its error listener gets the message. AuthFailureError is
            // the one error Volley lets getBody throw.
            throw new AuthFailureError(ex.getMessage(), ex);
        }
    }

    @Override
    public String getBodyContentType() {
        return String.format("multipart/form-data; charset=%s; boundary=%s", this.getCharsetName(), this.getBoundaryTime());
    }
}
