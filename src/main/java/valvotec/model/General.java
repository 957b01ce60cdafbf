/*
 * Generic triple of id, name and code that serves as a lookup value in the other model classes.
 */
package valvotec.model;

public class General {

    private String id;
    private String name;
    private String code;

    public General() {
    }

    /**
     * Arguments come in the order code, name, id, which differs from the field order, so mixing up
     * positions silently swaps values.
     */
    public General(String code, String name,String id) {
        this.code = code;
        this.name = name;
        this.id = id;
    }

    /**
     * A null code is returned as an empty string, so callers can call equals on the result without
     * a null check; id and name have no such default.
     */
    public String getCode() {
        return code == null ? "" : code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the name alone, so printing a General shows only its name, and it returns null
        // when name is unset.
        return name;
    }

}
