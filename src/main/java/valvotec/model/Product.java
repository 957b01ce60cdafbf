/*
 * Holds one product record with names, codes, sizes, three price and currency pairs, a bitmap
 * image and a General seal detail, with everything but those last two stored as strings. Only
 * code, completed, image, sealDetail and serial have setters, and every field can be read through
 * a getter.
 */
package valvotec.model;

import android.graphics.Bitmap;

public class Product {

    private String id;
    private String name;
    private String type;
    private String serial;
    private String imageId;
    /**
     * Marked transient, so Java serialization skips the bitmap, and a deserialized Product has a
     * null image until setImage is called.
     */
    private transient Bitmap image;
    private String description;
    private String completed;
    private String weight;
    private String height;
    private String lenght;
    private String width;
    private String amount;
    /**
     * Each priceN is read with the currencyN of the same number, and none of these six has a
     * setter here.
     */
    private String currency;
    private String price;
    private String currency2;
    private String price2;
    private String currency3;
    private String price3;
    private String code;
    /**
     * The only nested object, set and read as a whole through setSealDetail and getSealDetail.
     */
    private valvotec.model.General sealDetail;

    public Product() {

    }

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getCompleted() {
        return completed;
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

    public String getDescription() {
        return description;
    }

    public String getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImageId() {
        return imageId;
    }

    public String getLenght() {
        return lenght;
    }

    public String getName() {
        return name;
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

    public valvotec.model.General getSealDetail() {
        return sealDetail;
    }

    public String getSerial() {
        return serial;
    }

    public String getType() {
        return type;
    }

    public String getWeight() {
        return weight;
    }

    public String getWidth() {
        return width;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setSealDetail(valvotec.model.General sealDetail) {
        this.sealDetail = sealDetail;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }


}
