/*
 * Holds one GPS reading: latitude, longitude, angle and speed as strings, altitude as a double,
 * gpsTime, receivedTime, an address and frmgpsTime. There are only getters, and receivedTime and
 * address have none, so this class never changes a value it holds.
 */
package valvotec.model;

import java.util.Date;

public class TLocation {
    private String latitude;
    private String longitude;
    private String angle;
    private String speed;
    private double altitude;
    private Date gpsTime;
    private Date receivedTime;
    private String address;
    private String frmgpsTime;

    public TLocation() {
    }

    public double getAltitude() {
        return altitude;
    }

    public String getAngle() {
        return angle;
    }

    public String getFrmgpsTime() {
        return frmgpsTime;
    }

    public Date getGpsTime() {
        return gpsTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }
}
