/*
 * Holds a currency code and its numeric value, both read-only; strValue has no accessor.
 */
package valvotec.model;

public class Currency {

    private String code;
    private double value;
    private String strValue;

    public String getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }

}
