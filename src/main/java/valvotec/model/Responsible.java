/*
 * Holds a contact's email, name and tel as strings that can be read but are set by no method here.
 */
package valvotec.model;

public class Responsible {

    private String email;
    private String name;
    private String tel;

    public Responsible() {
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }
}
