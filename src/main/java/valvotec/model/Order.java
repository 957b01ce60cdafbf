package valvotec.model;

import java.util.Date;
import java.util.List;

/**
 * An order. Only the amount, currency, date, desc, description, documentSerial and id fields have getters; the
 * rest can be reached only through reflection. amount is text while the discount fields are
 * doubles, so nothing here relates them. currency may be null.
 */
public class Order {

    private String id;
    private String documentSerial;
    private String documentNumber;
    private String documentType;
    private String returnType;
    private String confStatu;
    private String salesman;
    private String contract;
    private String addUser;
    private String addDate;
    private String updUser;
    private String updDate;
    private General saleRepresantive;
    private Date date;
    private Date beginDate;
    private Date expiryDate;
    private Date endDate;
    private General customer;
    private Currency currency;
    private String amount;
    private String desc;
    private String payType;
    private double deepDiscWanted;
    private double deepDiscAmount;
    private double deepDiscRate;
    private double discountTotal;
    private Shipment shipment;
    private List<Product> stocks;
    private ProductTotal totals;
    private int expiryDayCount;
    private String relatedCompany;
    private List<ProjGain> project;
    private List<ProjGain> karmasraf;
    private String status;
    private String account;
    private MailData data;
    private String description;
    private String descus;

    /**
     * Returned as stored text; nothing here parses it or checks it against the currency.
     */
    public String getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Date getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getDocumentSerial() {
        return documentSerial;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

}
