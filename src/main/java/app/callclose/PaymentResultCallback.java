/*
 * Takes the value produced by the payment result page's script and routes it to the payment
 * fragment. A parsed PaymentResponse with no error and status ODEME_BASARILI gets the company id
 * and goes to createReceipt; any other parsed response goes to showPaymentResult. A null or
 * non-JSON value shows the response object the web view client was built with. An exception first
 * writes a trimmed message into that same object, then shows it. In every branch the client's
 * dialog is cancelled at the end.
 */
package app.callclose;

import android.webkit.ValueCallback;

import app.util.NetworkUtils;

import valvotec.model.PaymentResponse;

class PaymentResultCallback implements ValueCallback<String> {
    final PaymentWebViewClient client;

    PaymentResultCallback(PaymentWebViewClient paymentWebViewClient) {
        this.client = paymentWebViewClient;
    }

    @Override
    public void onReceiveValue(String value) {
        try {
            PaymentResponse response;
            if (value != null) {
                if (NetworkUtils.isValidJson(value)) {
                    response = this.client.paymentFragment.gson.fromJson(value, PaymentResponse.class);
                    if (response != null) {
                        // A missing status counts as a failure. Checking it for null first keeps
                        // equals from being called on null.
                        if (response.getPaymentStatus() == null || response.getHasError() || !response.getPaymentStatus().equals("ODEME_BASARILI")) {
                            this.client.paymentFragment.showPaymentResult(response);
                        } else {
                            response.setCustomerId(this.client.paymentFragment.companyId);
                            this.client.paymentFragment.createReceipt(response);
                        }
                    } else {
                        // Gson returns null for the JSON text null, so a failure response is built
                        // here instead.
                        response = new PaymentResponse();
                        response.setPaymentStatus("ODEME_BASARISIZ");
                        response.setResponseMsg("Sistem Hatası");
                        this.client.paymentFragment.showPaymentResult(response);
                    }
                } else {
                    this.client.paymentFragment.showPaymentResult(this.client.response);
                }
            } else {
                this.client.paymentFragment.showPaymentResult(this.client.response);
            }
        } catch (Exception ex) {
            String message = ex.getMessage();
            // Caps the shown message at 250 characters; an exception may carry none.
            if (message != null && message.length() >= 250) {
                message = message.substring(0, 250);
            }
            this.client.response.setErrorMsg("Error: " + message);
            this.client.response.setPaymentStatus("ODEME_BASARISIZ");
            this.client.paymentFragment.showPaymentResult(this.client.response);
        }
        this.client.dialog.cancel();
    }
}
