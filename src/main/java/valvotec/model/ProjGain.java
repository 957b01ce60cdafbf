/*
 * Five private fields and no methods, so nothing here reads or writes them.
 */
package valvotec.model;

public class ProjGain {
    private int id;
    private String name;
    private double rate;
    private String projgainCode;
    private String type;
}
