/*
 * Read-only seal entry with an id, number, date and description, all held as text, so sealdate is
 * a string and not a Date.
 */
package valvotec.model;

public class OldSealItem {

    private String id;
    private String sealnumber;
    private String sealdate;
    private String sealdes;

    public String getId() {
        return id;
    }

    public String getSealdate() {
        return sealdate;
    }

    public String getSealdes() {
        return sealdes;
    }

    public String getSealnumber() {
        return sealnumber;
    }
}
