/*
 * Read-only details of the service linked to a Call: name, description, address, phone, distance,
 * distribution category and coordinates. Each field has only a getter. lat, lng and distance are
 * kept as text, so any numeric use needs parsing by the caller.
 */
package valvotec.model;

public class CallService {

    private String name;
    private String desc;
    private String address;
    private String phone;
    private String distance;
    private General distribution;
    private String lat;
    private String lng;

    public String getAddress() {
        return address;
    }

    public String getDesc() {
        return desc;
    }

    public String getDistance() {
        return distance;
    }

    public General getDistribution() {
        return distribution;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

}
