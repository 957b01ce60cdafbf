/*
 * Write-only record of a pipe and its welding data: barcode, company code, brand, diameter,
 * position, result, resistance, user and device ids, voltage, temperature, operator, welder id,
 * and weld and cool times. Every field is text and has only a setter, so an instance is filled
 * field by field and then passed on, for example through MepPipeHolder.setMepPipe.
 */
package valvotec.model;

public class MepPipe {

    private String barcode;
    private String compCode;
    private String brand;
    private String diameter;
    /**
     * Latitude and longitude are stored as text without validation, so any format the caller
     * supplies is kept as is.
     */
    private String latitude;
    private String longitude;
    private String result;
    private String resistance;
    private String userId;
    private String deviceId;
    private String voltage;
    private String temperature;
    private String operator;
    private String welderId;
    /**
     * Weld and cool times are plain strings, and no unit or format is enforced here.
     */
    private String weldTime;
    private String coolTime;

    /**
     * The no-argument constructor leaves every field null until its setter runs.
     */
    public MepPipe() {
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCompCode(String compCode) {
        this.compCode = compCode;
    }

    public void setCoolTime(String coolTime) {
        this.coolTime = coolTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDiameter(String diameter) {
        this.diameter = diameter;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setResistance(String resistance) {
        this.resistance = resistance;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setWeldTime(String weldTime) {
        this.weldTime = weldTime;
    }

    public void setWelderId(String welderId) {
        this.welderId = welderId;
    }

}
