/*
 * Holds one warranty record: compName, code, day, proName, itemCode, forwarding, deliveryAddress
 * and start and end dates. Every field except code and forwarding has a getter, and no field can
 * be set through a method here.
 */
package valvotec.model;

import java.util.Date;

public class Warranty {

    private String compName;
    private String code;
    private String day;
    private String proName;
    private String itemCode;
    private String forwarding;
    private String deliveryAddress;
    private Date wstart;
    private Date wend;

    public Warranty() {

    }

    public String getCompName() {
        return compName;
    }

    public String getDay() {
        return day;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getProName() {
        return proName;
    }

    public Date getWend() {
        return wend;
    }

    public Date getWstart() {
        return wstart;
    }
}
