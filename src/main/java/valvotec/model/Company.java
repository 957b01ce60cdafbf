/*
 * Describes a company by id, name, code, address, actcode, coordinates and an image flag. Only
 * code and latlag have setters; the rest are read-only, and imageExist has no accessor at all.
 */
package valvotec.model;

public class Company {

    private String id;
    private String name;
    private String code;
    private String address;
    private String actcode;
    private String lat;
    /**
     * Kept separately from lat and lng; nothing here derives one from the others.
     */
    private String latlag;
    private String lng;
    private boolean imageExist;

    public String getActcode() {
        return actcode;
    }

    public String getAddress() {
        return address;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLatlag() {
        return latlag;
    }

    public String getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLatlag(String latlag) {
        this.latlag = latlag;
    }

}
