/*
 * Records one material use: product code, name and id, miktar, discounts, and prices with
 * currencies and tlPrices in numbered slots, all as strings. The unnumbered price, currency and
 * tlPrice have both getters and setters. The slot-2 and slot-3 values can only be read, and
 * price1, tlPrice1, currency1 and productId have no accessor.
 */
package valvotec.model;

public class UseMaterial {

    private String id;
    private String productCode;
    private String productName;
    private String productId;
    private String discount;
    private String price;
    private String miktar;
    /**
     * discountRate has a setter but no getter, so its value cannot be read back through this
     * class.
     */
    private String discountRate;
    private String tlPrice;
    private String currency;
    private String type;
    /**
     * Starts as "0" rather than null, so getStatu returns "0" until setStatu is called.
     */
    private String statu="0";

    private String price2;
    private String currency2;
    private String tlPrice2;
    private String price3;
    private String currency3;
    private String tlPrice3;
    private String price1;
    private String tlPrice1;
    private String currency1;

    public UseMaterial() {
    }

    /**
     * type is set here and read back through getType.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrency2() {
        return currency2;
    }

    public String getCurrency3() {
        return currency3;
    }

    public String getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }

    public String getMiktar() {
        return miktar;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice2() {
        return price2;
    }

    public String getPrice3() {
        return price3;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getStatu() {
        return statu;
    }

    public String getTlPrice() {
        return tlPrice;
    }

    public String getTlPrice2() {
        return tlPrice2;
    }

    public String getTlPrice3() {
        return tlPrice3;
    }

    public String getType() {
        return type;
    }


    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMiktar(String miktar) {
        this.miktar = miktar;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public void setTlPrice(String tlPrice) {
        this.tlPrice = tlPrice;
    }
}
