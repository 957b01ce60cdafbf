/*
 * Describes measurements of one nozzle: four numeric readings, each paired with a unit string,
 * plus before and after totals and calibration records. The String constructor builds all four
 * nested records only for type "calib". Otherwise, as with the no-argument constructor, they stay
 * null and their getters return null. Two display getters format the readings and units into fixed
 * labelled lines.
 */
package valvotec.model;

public class Nozzle {

    private String id;
    private double untilRes;
    private String unitUntil;
    private double betweenRes;
    private String unitBetween;
    private double brekewayMafsal;
    private String unitMafsal;
    private double brekewayKisa;
    private String unitKisa;
    /**
     * The four nested records have getters but no setters; the String constructor is the only
     * place here that creates them.
     */
    private NozzleTotal preTotal;
    private NozzleTotal afterTotal;
    private NozzleCalib preCalib;
    private NozzleCalib afterCalib;

    public Nozzle() {

    }

    public Nozzle(String type) {
        // Calls equals on type, so a null type throws NullPointerException. Any value other than
        // exactly "calib", including a different case, leaves the nested records null.
        if (type.equals("calib")) {
            preTotal = new NozzleTotal();
            afterTotal = new NozzleTotal();
            preCalib = new NozzleCalib();
            afterCalib = new NozzleCalib();
        }
    }

    public NozzleCalib getAfterCalib() {
        return afterCalib;
    }

    public NozzleTotal getAfterTotal() {
        return afterTotal;
    }

    public double getBetweenRes() {
        return betweenRes;
    }

    public double getBrekewayKisa() {
        return brekewayKisa;
    }

    public double getBrekewayMafsal() {
        return brekewayMafsal;
    }

    public String getDisplayUntilBetween() {
        // Concatenates the doubles with their units using default formatting: untilRes 1.5 with
        // unitUntil "u" prints "1.5 u". A unit that was never set prints as "null".
        return "Tab.Uc.T.Bar.K.D: "+untilRes+" "+unitUntil +" ; Hor.İ.Rak.A.D.: "+betweenRes+" "+unitBetween;
    }

    public String getDisplayMafsalKisa() {
        // Same pattern as getDisplayUntilBetween, for brekewayMafsal and brekewayKisa. A reading
        // that was never set shows as 0.0, because the double fields default to zero.
        return "B.Maf.Ar.Ö: "+brekewayMafsal+" "+unitMafsal+" ; B.K.Hor.A.Ö: "+brekewayKisa+" "+unitKisa;
    }

    public String getId() {
        return id;
    }

    public NozzleCalib getPreCalib() {
        return preCalib;
    }

    public NozzleTotal getPreTotal() {
        return preTotal;
    }

    public String getUnitBetween() {
        return unitBetween;
    }

    public String getUnitKisa() {
        return unitKisa;
    }

    public String getUnitMafsal() {
        return unitMafsal;
    }

    public String getUnitUntil() {
        return unitUntil;
    }

    public double getUntilRes() {
        return untilRes;
    }

    public void setBetweenRes(double betweenRes) {
        this.betweenRes = betweenRes;
    }

    public void setBrekewayKisa(double brekewayKisa) {
        this.brekewayKisa = brekewayKisa;
    }

    public void setBrekewayMafsal(double brekewayMafsal) {
        this.brekewayMafsal = brekewayMafsal;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUnitBetween(String unitBetween) {
        this.unitBetween = unitBetween;
    }

    public void setUnitKisa(String unitKisa) {
        this.unitKisa = unitKisa;
    }

    public void setUnitMafsal(String unitMafsal) {
        this.unitMafsal = unitMafsal;
    }

    public void setUnitUntil(String unitUntil) {
        this.unitUntil = unitUntil;
    }

    public void setUntilRes(double untilRes) {
        this.untilRes = untilRes;
    }

}
