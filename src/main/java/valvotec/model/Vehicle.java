/*
 * Holds one tracked vehicle's details and live figures, plus four nested objects (type, location,
 * responsible, fuel) that the constructor creates empty. Only brand, color, id, plate, location,
 * responsible, photoExist and a whole-number speed string can be read here.
 */
package valvotec.model;

import java.util.Date;

public class Vehicle {
    private String id;
    private String brand;
    private String desc;
    private String module;
    private String color;
    private String plate;
    private String modelYear;
    private String weight;
    private String casing;
    private String averageCons;
    private String persCapacity;
    private double currentSpeed;
    private double odemeter;
    private double dailyRoute;
    private double fuelCons;
    private Date lastOnline;
    private boolean online;
    private String onlineColor;
    private boolean photoExist = false;
    private Date stime ;
    private Date etime;
    private boolean showOnMap = true;

    // Cascaded Variables
    private valvotec.model.General type;
    private TLocation location;
    private valvotec.model.General responsible;
    private valvotec.model.General fuel;
    //end of Cascaded Variables

    public Vehicle() {
        // Creating these means getLocation and getResponsible return objects rather than null on a
        // new Vehicle.
        location = new TLocation();
        type = new valvotec.model.General();
        responsible = new valvotec.model.General();
        fuel = new valvotec.model.General();
    }

    public String getBrand() {
        return brand;
    }

    public String getColor() {
        return color;
    }

    public String getCurrentSpeed() {
        // The int cast drops the fraction toward zero, so 57.9 gives "57" and -3.7 gives "-3".
        return String.valueOf((int)currentSpeed);
    }

    public String getId() {
        return id;
    }

    public TLocation getLocation() {
        return location;
    }

    public String getPlate() {
        return plate;
    }

    public valvotec.model.General getResponsible() {
        return responsible;
    }

    public boolean isPhotoExist() {
        return photoExist;
    }
}
