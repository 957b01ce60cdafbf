package valvotec.model;

/**
 * The reply to a card payment: the message "FORWARD_3D_SECURITY" with the bank's page in
 * htmlContent, or the outcome in paymentResponse.
 */
public class PaymentResult {
    private boolean hasError;
    private String message;
    private String htmlContent;
    private PaymentResponse paymentResponse;

    public boolean isError() {
        return hasError;
    }

    public String getMessage() {
        return message;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }
}
