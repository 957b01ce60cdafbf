/*
 * Calibration record for a nozzle, holding four groups of readings, dispenser, fault rate, master
 * beaker and measure, each numbered 1 to 3. Each value is a double with a getter and a setter and
 * defaults to 0.0. Nothing here computes one value from another, so a fault rate is stored as
 * given rather than derived from the dispenser and beaker values. Nozzle holds two of these,
 * preCalib and afterCalib, which exist only when it was built with type "calib".
 */
package valvotec.model;

public class NozzleCalib {

    /**
     * The suffixes 1 to 3 repeat across all four groups; the class treats each of the twelve
     * values independently, with no link between same-numbered fields.
     */
    private double dispenser1;
    private double dispenser2;
    private double dispenser3;
    /**
     * Fault rates accept any double, including negative values or values above 100, since the
     * setters do no range checks.
     */
    private double faultRate1;
    private double faultRate2;
    private double faultRate3;
    private double masterBeaker1;
    private double masterBeaker2;
    private double masterBeaker3;
    private double measure1;
    private double measure2;
    private double measure3;

    public double getDispenser1() {
        return dispenser1;
    }

    public double getDispenser2() {
        return dispenser2;
    }

    public double getDispenser3() {
        return dispenser3;
    }

    public double getFaultRate1() {
        return faultRate1;
    }

    public double getFaultRate2() {
        return faultRate2;
    }

    public double getFaultRate3() {
        return faultRate3;
    }

    public double getMasterBeaker1() {
        return masterBeaker1;
    }

    public double getMasterBeaker2() {
        return masterBeaker2;
    }

    public double getMasterBeaker3() {
        return masterBeaker3;
    }

    public double getMeasure1() {
        return measure1;
    }

    public double getMeasure2() {
        return measure2;
    }

    public double getMeasure3() {
        return measure3;
    }

    public void setDispenser1(double dispenser1) {
        this.dispenser1 = dispenser1;
    }

    public void setDispenser2(double dispenser2) {
        this.dispenser2 = dispenser2;
    }

    public void setDispenser3(double dispenser3) {
        this.dispenser3 = dispenser3;
    }

    public void setFaultRate1(double faultRate1) {
        this.faultRate1 = faultRate1;
    }

    public void setFaultRate2(double faultRate2) {
        this.faultRate2 = faultRate2;
    }

    public void setFaultRate3(double faultRate3) {
        this.faultRate3 = faultRate3;
    }

    public void setMasterBeaker1(double masterBeaker1) {
        this.masterBeaker1 = masterBeaker1;
    }

    public void setMasterBeaker2(double masterBeaker2) {
        this.masterBeaker2 = masterBeaker2;
    }

    public void setMasterBeaker3(double masterBeaker3) {
        this.masterBeaker3 = masterBeaker3;
    }

    public void setMeasure1(double measure1) {
        this.measure1 = measure1;
    }

    public void setMeasure2(double measure2) {
        this.measure2 = measure2;
    }

    public void setMeasure3(double measure3) {
        this.measure3 = measure3;
    }

}
