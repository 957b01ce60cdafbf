/*
 * Models a pump with a number that may be null and exactly two faces, A and B. Both constructors
 * create the faces, and since neither has a setter they are never replaced.
 */
package valvotec.model;

public class Pump {

    private String pumpNumber;
    private PumpFace pumpFaceA;
    private PumpFace pumpFaceB;

    public Pump() {
        pumpFaceA=new PumpFace("A");
        pumpFaceB=new PumpFace("B");
    }

    public Pump(String pumpNumber) {
        this.pumpNumber = pumpNumber;
        pumpFaceA=new PumpFace("A");
        pumpFaceB=new PumpFace("B");
    }

    public PumpFace getPumpFaceA() {
        return pumpFaceA;
    }

    public PumpFace getPumpFaceB() {
        return pumpFaceB;
    }

    public String getPumpNumber() {
        return pumpNumber;
    }

    public void setPumpNumber(String pumpNumber) {
        this.pumpNumber = pumpNumber;
    }
}
