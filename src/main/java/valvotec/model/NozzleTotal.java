/*
 * Totals and fluid properties recorded for a nozzle: two densities, electronic and mechanic
 * totals, heat, an ATC coefficient and brodimetriSerial. All fields are plain getters and setters
 * with no validation; the numbers default to 0.0 and the serial to null. Nozzle keeps one before
 * instance and one after instance, created only by its calib constructor.
 */
package valvotec.model;

public class NozzleTotal {

    private double lpgDensity;
    private double lpgInstantDensity;
    /**
     * electronicTotal and mechanicTotal are stored separately; nothing here compares them or
     * computes a difference.
     */
    private double electronicTotal;
    private double mechanicTotal;
    private double lpgHeat;
    private double atcCoefficient;
    private String brodimetriSerial;

    public double getAtcCoefficient() {
        return atcCoefficient;
    }

    public String getBrodimetriSerial() {
        return brodimetriSerial;
    }

    public double getElectronicTotal() {
        return electronicTotal;
    }

    public double getLpgDensity() {
        return lpgDensity;
    }

    public double getLpgHeat() {
        return lpgHeat;
    }

    public double getLpgInstantDensity() {
        return lpgInstantDensity;
    }

    public double getMechanicTotal() {
        return mechanicTotal;
    }

    public void setAtcCoefficient(double atcCoefficient) {
        this.atcCoefficient = atcCoefficient;
    }

    public void setBrodimetriSerial(String brodimetriSerial) {
        this.brodimetriSerial = brodimetriSerial;
    }

    public void setElectronicTotal(double electronicTotal) {
        this.electronicTotal = electronicTotal;
    }

    public void setLpgDensity(double lpgDensity) {
        this.lpgDensity = lpgDensity;
    }

    public void setLpgHeat(double lpgHeat) {
        this.lpgHeat = lpgHeat;
    }

    public void setLpgInstantDensity(double lpgInstantDensity) {
        this.lpgInstantDensity = lpgInstantDensity;
    }

    public void setMechanicTotal(double mechanicTotal) {
        this.mechanicTotal = mechanicTotal;
    }

}
