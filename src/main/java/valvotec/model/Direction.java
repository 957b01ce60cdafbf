/*
 * Holds track events, location points, counters named to60 through toend, total distance and fuel
 * consumption. Only the two lists have getters, and both start empty rather than null.
 */
package valvotec.model;

import java.util.ArrayList;
import java.util.List;

public class Direction {

    private List<TrackEvent> events = new ArrayList<>();
    private int to60;
    private int to90;
    private int to120;
    private int to150;
    private int toend;
    private int totalDistance;
    private double fuelCons;
    private List<TLocation> locations = new ArrayList<>();

    public List<TrackEvent> getEvents() {
        return events;
    }

    public List<TLocation> getLocations() {
        return locations;
    }
}
