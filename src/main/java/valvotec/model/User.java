/*
 * Holds a user's profile, a current Company and a list of companies. Most fields with a setter
 * also have a getter. The exceptions are country, which can be set but not read, and userId,
 * personName, type and companies, which can be read but not set. personCode, fax, city, tcNo,
 * ipAddress and imageExist have no accessor.
 */
package valvotec.model;

import java.util.ArrayList;
import java.util.Date;

public class User {


    private String userId;
    private String personName;
    private String personCode;
    private String email;
    private String phone;
    private String fax;
    private String address;
    private String county;
    private String city;
    /**
     * Has a setter but no getter, so a country set here cannot be read back through this class.
     */
    private String country;
    private String userName;
    private String title;
    private Date birthDate;
    private String gender;
    private Company company;
    private String tcNo;
    private String ipAddress;
    /**
     * Null until filled from outside, as no setter exists. It is independent of company, so
     * nothing here checks that the current company is in this list.
     */
    private ArrayList<Company> companies;
    private boolean imageExist;
    private String type;

    public User() {
    }

    public String getAddress() {
        return address;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    /**
     * Returns the list itself, so a caller's changes to it show up in this User.
     */
    public ArrayList<Company> getCompanies() {
        return companies;
    }

    public Company getCompany() {
        return company;
    }


    public String getCounty() {
        return county;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPhone() {
        return phone;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Replaces only the current company and leaves companies untouched.
     */
    public void setCompany(Company company) {
        this.company = company;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
