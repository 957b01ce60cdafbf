/*
 * Describes one service call as a set of fields: identifiers, customer and location text, status
 * and type codes, dates, helper and product lists, and nested objects for the customer's
 * responsible person, the service, the product and the category. Most fields can only be read
 * through getters; only the assignee id and name, the helper list, the target date and the
 * assignment date have setters. Four nested objects start as fresh empty instances, so their
 * getters return an object unless something outside this class replaces them. operationType, the
 * lists and the dates start null.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class Call {

    private String callId;
    private String callNumber;
    private String callSeri;
    private Date date;
    private String address;
    private String customerId;
    private String city;
    private String county;
    private String callCompany;
    private String customerName;
    private String assignPerson;
    private String assignId;
    private String doc;
    private String type;
    private String status;
    private String serviceType;
    private String serviceReason;
    private String teknikService;
    private String srvyer;
    private String priority;
    private String statusCode;
    private String images;
    private String generalDesc;
    /**
     * Exposed through getProductList; the m prefix does not appear in the getter name.
     */
    private List<String> mProductList;
    private List<General> helperList;
    private Date assignDate;
    private Date targetDate;
    private Date plandate;

    /**
     * Created eagerly, as are service, product and serviceCategory below, so callers can read
     * nested values without a null check. operationType on the next line is not created and stays
     * null.
     */
    private Responsible cusResponsible = new Responsible();
    private General operationType;
    private CallService service = new CallService();
    private Product product = new Product();
    private General serviceCategory = new General();
    private String formGenerator;

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public String getTeknikService() {
        return teknikService;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored list reference, not a copy, so changes made by the caller show up in this
     * Call.
     */
    public List<String> getProductList() {
        return mProductList;
    }

    /**
     * assignId and assignPerson are stored independently, and nothing here ties one to the other,
     * so changing the assignee means calling both setters.
     */
    public void setAssignId(String assignId) {
        this.assignId = assignId;
    }

    public void setAssignPerson(String assignPerson) {
        this.assignPerson = assignPerson;
    }

    /**
     * Keeps the given list reference, so later changes to that list are visible through
     * getHelperList.
     */
    public void setHelperList(List<General> helperList) {
        this.helperList = helperList;
    }

    /**
     * Stores the mutable Date object itself, so changing the caller's Date afterwards also changes
     * this call's target date.
     */
    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

    public String getAssignId() {
        return assignId;
    }

    public String getAssignPerson() {
        return assignPerson;
    }

    public String getCallCompany() {
        return callCompany;
    }

    public String getCallId() {
        return callId;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getCallSeri() {
        return callSeri;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public Responsible getCusResponsible() {
        return cusResponsible;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Date getDate() {
        return date;
    }

    public String getDoc() {
        return doc;
    }

    public String getFormGenerator() {
        return formGenerator;
    }

    public String getGeneralDesc() {
        return generalDesc;
    }

    public List<General> getHelperList() {
        return helperList;
    }

    public String getImages() {
        return images;
    }

    public General getOperationType() {
        return operationType;
    }

    public Date getPlandate() {
        return plandate;
    }

    public String getPriority() {
        return priority;
    }

    public Product getProduct() {
        return product;
    }

    public CallService getService() {
        return service;
    }

    public General getServiceCategory() {
        return serviceCategory;
    }

    public String getServiceReason() {
        return serviceReason;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSrvyer() {
        return srvyer;
    }

    /**
     * Declared among the methods but an ordinary field like the others; it has a getter and no
     * setter.
     */
    private String createdBy;

    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Only writes assignDate; this class offers no getter for it.
     */
    public void setAssignDate(Date assignDate) {
        this.assignDate = assignDate;
    }
}
