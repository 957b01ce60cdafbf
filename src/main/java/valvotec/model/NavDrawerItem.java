/*
 * Title, integer icon, a count defaulting to "0" and a counter flag defaulting to false; none has
 * an accessor.
 */
package valvotec.model;

public class NavDrawerItem {

    private String title;
    private int icon;
    private String count = "0";
    private boolean isCounterVisible = false;

}
