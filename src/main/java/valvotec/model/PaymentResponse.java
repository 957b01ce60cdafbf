/*
 * Result of a payment attempt: error flag and message, response message and status, amount, date,
 * transaction and order ids, card name, masked number and organization, customer data, date and
 * hour format strings, response code and installment. Most fields are read-only. Only customerId,
 * errorMsg, paymentStatus and responseMsg have setters. customerId, customerName, hoursFormat,
 * responseCode and installment have no getter.
 */
package valvotec.model;

import java.util.Date;

public class PaymentResponse {

    /**
     * Package-private, unlike the other fields, so classes in valvotec.model can write it
     * directly; it defaults to false.
     */
    boolean hasError;
    private String errorMsg;
    private String responseMsg;
    private String paymentStatus;
    private String amount;
    private Date date;
    private String transId;
    private String orderid;
    private String cardName;
    private String cardMaskedNumber;
    private String cardOrganization;
    private String customerName;
    private String dateFormat;
    private String hoursFormat;
    private String customerId;
    private String responseCode;
    private String installment;

    public String getAmount() {
        return amount;
    }

    public String getCardMaskedNumber() {
        return cardMaskedNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardOrganization() {
        return cardOrganization;
    }

    public Date getDate() {
        return date;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getTransId() {
        return transId;
    }

    public boolean getHasError() {
        return hasError;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Setting an error message does not set hasError; the two are updated separately.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

}
