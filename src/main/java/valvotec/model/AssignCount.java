/*
 * Read-only holder of four text values, count, id, name and rate; the class itself never assigns
 * them, so each stays null until filled from outside.
 */
package valvotec.model;

public class AssignCount {
    private  String count;
    private  String id;
    private  String name;
    private  String rate;

    public String getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRate() {
        return rate;
    }
    
}
