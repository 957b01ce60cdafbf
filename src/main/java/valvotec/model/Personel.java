package valvotec.model;

/**
 * Only isHelperPerson and selectPerson can be set through a method. Every other field keeps its
 * default, null or false, unless it is assigned by means outside the methods declared here.
 */
public class Personel {


    private String id;
    private String code;
    private String country;
    private String city;
    private String title;
    private String name;
    private String surname;
    private String email;
    private String phone;
    private String phone2;
    private boolean photoExist;
    private String gender;
    private boolean selectPerson;
    public Personel() {
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSurname() {
        return surname;
    }

    private String tckno;
    /**
     * The field keeps the "is" prefix, so its accessors are isHelperPerson and setHelperPerson.
     */
    private boolean isHelperPerson;
    private String address;

    private valvotec.model.General vehicle;
    private boolean availableForAssign;

    public valvotec.model.General getVehicle() {
        return vehicle;
    }

    public boolean isAvailableForAssign() {
        return availableForAssign;
    }

    public boolean isHelperPerson() {
        return isHelperPerson;
    }

    public void setHelperPerson(boolean helperPerson) {
        isHelperPerson = helperPerson;
    }

    public boolean isSelectPerson() {
        return selectPerson;
    }

    public void setSelectPerson(boolean selectPerson) {
        this.selectPerson = selectPerson;
    }


}
