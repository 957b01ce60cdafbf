/*
 * Metadata and content of a stored document. Only the add date, docInfo, documnetName, id and
 * subject are readable; type, mimeType, validity, the byte data and docLength have no accessors,
 * and docLength starts at 0.
 */
package valvotec.model;

import java.util.Date;

public class FormDocument {

    private String id;
    private String type;
    private String subject;
    private String docInfo;
    private String mimeType;
    private Date addDate;
    private Date validity;
    private String documnetName;
    private byte[] docData;
    private int docLength = 0;

    public Date getAddDate() {
        return addDate;
    }

    public String getDocInfo() {
        return docInfo;
    }

    public String getDocumnetName() {
        return documnetName;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

}
