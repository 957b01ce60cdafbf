/*
 * Watches page loads in the payment web view. Each finished page swaps the loading layout for the
 * result layout. When the finished page is the result address, it runs script that parses the text
 * of the element with id jsonObject and hands it to a PaymentResultCallback. That callback reads
 * the fragment, the fallback response and the dialog from this object's fields.
 */
package app.callclose;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import im.delight.android.webview.AdvancedWebView;

import valvotec.model.PaymentResponse;

class PaymentWebViewClient extends WebViewClient {
    final Dialog dialog;
    final PaymentFragment paymentFragment;
    final RelativeLayout loadingLayout;
    final RelativeLayout resultLayout;
    final PaymentResponse response;
    final AdvancedWebView webView;

    PaymentWebViewClient(final PaymentFragment fragment, final RelativeLayout resultLayout, final RelativeLayout loadingLayout, final AdvancedWebView webView, final PaymentResponse response, final Dialog dialog) {
        this.paymentFragment = fragment;
        this.resultLayout = resultLayout;
        this.loadingLayout = loadingLayout;
        this.webView = webView;
        this.response = response;
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        this.resultLayout.setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
        // Splitting on ? drops any query string, so the result page matches whatever parameters it
        // carries.
        if (url.split("\\?")[0].equals("https://portal.example/b2dresources/mobile/result")) {
            this.webView.evaluateJavascript("JSON.parse(document.getElementById('jsonObject').textContent);", new PaymentResultCallback(this));
        }
    }
}
