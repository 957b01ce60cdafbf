/*
 * Wraps a single MepPipe that is set through setMepPipe; it has no getter.
 */
package valvotec.model;

public class MepPipeHolder {

    private MepPipe meppipe;

    public MepPipeHolder() {
    }

    public void setMepPipe(MepPipe meppipe) {
        this.meppipe = meppipe;
    }
}
