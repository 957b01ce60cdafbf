/*
 * Carries dashboard counters as text. Four getters, those for new calls, delayed calls, unassigned
 * calls and nowClose, replace a null count with "0", so a display can show them directly. The
 * other getters, such as those for talepCount or montajCount, return null when the value is
 * missing.
 */
package valvotec.model;

public class DashInfo {

    private String newCallCount;
    private String talepCount;
    private String sahaDenetimiCount;
    private String dofCount;
    private String delayedCount;
    private String nowClose;
    private String montajCount;
    private String demontajCount;
    private String sikayetCount;
    private String notAsignCount;
    private String reasonCount;
    

    public String getDelayedCount() {
        // A null count becomes the string "0", not an empty string, so a missing count parses as
        // zero.
        return delayedCount==null?"0":delayedCount;
    }

    public String getDemontajCount() {
        return demontajCount;
    }

    public String getDofCount() {
        return dofCount;
    }

    public String getMontajCount() {
        return montajCount;
    }

    public String getNewCallCount() {
        return newCallCount==null?"0":newCallCount;
    }

    public String getNotAsignCount() {
        return notAsignCount==null?"0":notAsignCount;
    }

    public String getNowClose() {
        return nowClose==null?"0":nowClose;
    }

    public String getReasonCount() {
        return reasonCount;
    }

    public String getSahaDenetimiCount() {
        return sahaDenetimiCount;
    }

    public String getSikayetCount() {
        return sikayetCount;
    }

    public String getTalepCount() {
        return talepCount;
    }

}
