/*
 * Idle period between a start location and a finish location, with its duration kept as text.
 */
package valvotec.model;

public class IdleEvent {

    private TLocation start;
    private TLocation finish;
    private String idleTime;
    /**
     * Defaults to "1" and has no setter, so getPropertyValue returns "1" unless something outside
     * this class changes it.
     */
    private String propertyValue="1";

    public TLocation getFinish() {
        return finish;
    }

    public String getIdleTime() {
        return idleTime;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public TLocation getStart() {
        return start;
    }

    public void setFinish(TLocation finish) {
        this.finish = finish;
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime;
    }

    public void setStart(TLocation start) {
        this.start = start;
    }

}
