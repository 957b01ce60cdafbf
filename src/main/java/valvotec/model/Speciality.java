/*
 * Holds a name, rating and validity date, all read-only. The id field has no accessor, and no
 * field has a setter.
 */
package valvotec.model;

import java.util.Date;

public class Speciality {

    private String id;
    private String name;
    private String rating;
    private Date validity;

    public Speciality() {

    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public Date getValidity() {
        return validity;
    }
}
