/*
 * Groups a call, its closing data and params; params has no getter.
 */
package valvotec.model;

public class DetailResponse {

    private Call call;
    private Params params;
    private CallClose callClose;

    public Call getCall() {
        return call;
    }

    public CallClose getCallClose() {
        return callClose;
    }
}
