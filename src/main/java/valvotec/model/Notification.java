/*
 * Notification with an id, title, description, read flag and publish date, all readable. Only
 * hasread can be changed, and it is kept as text rather than as a boolean.
 */
package valvotec.model;

import java.util.Date;

public class Notification {

    private  String id;
    private  String title;
    private  String desc;
    private  String hasread;
    private  Date publisheddate;

    public String getDesc() {
        return desc;
    }

    public String getHasread() {
        return hasread;
    }

    public String getId() {
        return id;
    }

    public Date getPublisheddate() {
        return publisheddate;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Accepts any string; nothing here restricts it to particular values.
     */
    public void setHasread(String hasread) {
        this.hasread = hasread;
    }
}
