/*
 * Holds a face label and a nozzle list that both constructors create empty, so getNozzles never
 * returns null. It returns the list itself, so callers add nozzles to it directly.
 */
package valvotec.model;

import java.util.ArrayList;
import java.util.List;

public class PumpFace {

    private String pumpFace; // A or B
    private List<Nozzle> nozzles;

    public PumpFace() {
        nozzles = new ArrayList<>();
    }

    public PumpFace(String pumpFace) {
        this.pumpFace=pumpFace;
        nozzles = new ArrayList<>();
    }

    public List<Nozzle> getNozzles() {
        return nozzles;
    }
}
