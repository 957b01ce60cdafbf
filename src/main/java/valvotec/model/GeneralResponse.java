/*
 * Response with a message, a text data payload and an error flag that defaults to false; all three
 * are read-only here.
 */
package valvotec.model;

public class GeneralResponse {

    private String message;
    private String data;
    private boolean hasError = false;

    public GeneralResponse() {

    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean getHasError() {
        return hasError;
    }

}
