/*
 * Six private delivery fields and no methods, so nothing here reads or writes them.
 */
package valvotec.model;

import java.util.Date;

public class Shipment {

    private General customer;
    private Date deliveryDate;
    private String deliveryType;
    private String shipmentType;
    private String wareLocation;
    private String warehouseCode;

}
