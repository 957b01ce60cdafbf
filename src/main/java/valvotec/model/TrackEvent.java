/*
 * Links a propertyId and property to a TLocation, and all three can be read but are set by no
 * method here.
 */
package valvotec.model;

public class TrackEvent {
    private String propertyId;
    private String property;
    private TLocation location;

    public TrackEvent() {
    }

    public TLocation getLocation() {
        return location;
    }

    public String getProperty() {
        return property;
    }

    public String getPropertyId() {
        return propertyId;
    }
}
