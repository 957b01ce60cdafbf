/*
 * Collects the data entered when a service call is closed: outcome status and detail, start and
 * end times, product, mounted items, used materials, fixing list, seal detail, position, the
 * person on site and a serial. Most fields are filled through setters, and a smaller set is read
 * back through getters. callId, lat, lng, assignId, fixingList, sealDetail, companyCode and userId
 * can only be written here. getDurationHours derives elapsed time from beginDate and date, so both
 * must be set before it returns anything but 0.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class CallClose {

    private String callId;
    private String status;
    private String statusDetail;
    private Date beginDate;
    private Date date;
    /**
     * Starts as an empty Product, so getProduct returns an object even before any closing data is
     * filled in. sealDetail below is created the same way, but setSealDetail may later replace it
     * with any value, including null.
     */
    private Product product = new Product();
    private List<Product> mounts;
    private List<UseMaterial> materials;
    private String desc;
    private List<General> fixingList;
    private General sealDetail = new General();
    private String lat;
    private String lng;
    private String intPersonName;
    private String intPersonPhone;
    private String serial;
    private String assignId;

    public Date getBeginDate() {
        return beginDate;
    }

    public String getDesc() {
        return desc;
    }

    public String getIntPersonName() {
        return intPersonName;
    }

    public String getIntPersonPhone() {
        return intPersonPhone;
    }

    public List<UseMaterial> getMaterials() {
        return materials;
    }

    public List<Product> getMounts() {
        return mounts;
    }

    public Product getProduct() {
        return product;
    }

    public String getSerial() {
        return serial;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    // Whole hours between beginDate and date, or 0 when either is missing.
    public int getDurationHours() {
        if (beginDate != null && date != null) {
            // Subtracts epoch milliseconds and divides by 1000 and then by 3600 in long
            // arithmetic, so partial hours are dropped: 09:00 to 11:59 is 10,740,000 ms, which is
            // 10,740 s, which gives 2. If date precedes beginDate the result is negative and
            // truncates toward zero, so a date 90 minutes earlier gives -1.
            return (int) ((this.date.getTime() - getBeginDate().getTime()) / 1000L / 3600L);
        }
        return 0;
    }

    public void setAssignId(String assignId) {
        this.assignId = assignId;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFixingList(List<General> fixingList) {
        this.fixingList = fixingList;
    }

    public void setIntPersonName(String intPersonName) {
        this.intPersonName = intPersonName;
    }

    public void setIntPersonPhone(String intPersonPhone) {
        this.intPersonPhone = intPersonPhone;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setMaterials(List<UseMaterial> materials) {
        this.materials = materials;
    }

    public void setSealDetail(General sealDetail) {
        this.sealDetail = sealDetail;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    /**
     * Declared after the methods; like userId below, it has only a setter, so this class never
     * reads it back.
     */
    private String companyCode;
    private String userId;

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
