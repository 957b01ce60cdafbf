/*
 * Describes a dispenser under calibration: its name, model, fuel type, serials, brand, CPU details
 * and brodimeterModel, each with a getter and setter. It also owns one Pump created in the
 * constructor, which holds the two faces and their nozzles, and callers change it through
 * getThePump. The id field has no accessor.
 */
package valvotec.model;

public class ProductCalibration {
    private String id;
    private String name;
    private String model;
    private String fuelType;

    private String dispenserSerial;
    private String brand;
    private String cpuModel;
    private String cpuVersion;
    private String measureSerial;
    private String brodimeterModel;

    /**
     * Has no setter, so the Pump made in the constructor stays for the object's whole life.
     */
    private Pump thePump;

    public ProductCalibration() {
        // The no-argument Pump gives faces A and B with empty nozzle lists and a null pump number.
        thePump = new Pump();
    }

    public String getBrand() {
        return brand;
    }

    public String getBrodimeterModel() {
        return brodimeterModel;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public String getCpuVersion() {
        return cpuVersion;
    }

    public String getDispenserSerial() {
        return dispenserSerial;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getMeasureSerial() {
        return measureSerial;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public Pump getThePump() {
        return thePump;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrodimeterModel(String brodimeterModel) {
        this.brodimeterModel = brodimeterModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public void setCpuVersion(String cpuVersion) {
        this.cpuVersion = cpuVersion;
    }

    public void setDispenserSerial(String dispenserSerial) {
        this.dispenserSerial = dispenserSerial;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setMeasureSerial(String measureSerial) {
        this.measureSerial = measureSerial;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }
}
