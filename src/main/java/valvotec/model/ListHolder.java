/*
 * Wraps a list of calls and a row count; getList returns the list as a raw type.
 */
package valvotec.model;

import java.util.List;

public class ListHolder {

    private int rowCount;
    private List<Call> theList;

    public List getList() {
        return theList;
    }
}
