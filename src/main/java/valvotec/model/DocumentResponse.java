/*
 * Mutable carrier for a file: its name, content type and raw bytes, each with a getter and a
 * setter.
 */
package valvotec.model;

public class DocumentResponse {

    private String fileName;
    private String contentType;
    private byte[] data;

    public DocumentResponse() {
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Stores the array reference without copying, so later writes to the caller's array change
     * this response's data.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
