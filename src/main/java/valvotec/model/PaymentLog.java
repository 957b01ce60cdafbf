/*
 * Read-only log entry for a card payment: date, transaction and order ids, fname, response
 * message, amount, description, card number, installment, store type and return code. orderId,
 * fname, storeType and returnCode have no getters, and amount and installment are kept as text.
 */
package valvotec.model;

import java.util.Date;

public class PaymentLog {

    private Date date;
    private String transId;
    private String orderId;
    private String fname;
    private String responseMsg;
    private String amount;
    private String desc;
    private String cardNumber;
    private String installment;
    private String storeType;
    private String returnCode;

    public String getAmount() {
        return amount;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Date getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getInstallment() {
        return installment;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getTransId() {
        return transId;
    }

}
