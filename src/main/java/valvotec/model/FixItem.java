/*
 * Item with a code, a parent code, a name and a check value, all held as text; check is the only
 * field with a setter.
 */
package valvotec.model;

public class FixItem {

    private String check;
    private String code;
    private String parentCode;
    private String name;

    public String getCheck() {
        return check;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setCheck(String check) {
        this.check = check;
    }

}
