/*
 * Shows the result of a card payment in a dialog without a title bar. onCreate reads the
 * "response" argument and parses it into a PaymentResponse with the shared Gson from GsonHolder;
 * onCreateView then fills the layout from that object, picking a card-brand logo and a success or
 * failure style. The arguments must be set before the dialog is created, and the floating button
 * closes it.
 */
package app.callclose;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Locale;

import valvotec.b2d.R;
import valvotec.model.PaymentResponse;

public class PaymentDialogFragment extends DialogFragment {

    private PaymentResponse paymentResponse;
    public PaymentDialogFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which happens only later when
        // the view is attached.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever type is stored under "response" is turned into its string form before being
        // parsed as JSON.
        String response=String.valueOf(getArguments().get("response"));
        paymentResponse= GsonHolder.getGson().fromJson(response,PaymentResponse.class);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_dialog_fragment, container, false);

        TextView message=view.findViewById(R.id.message);
        TextView statuname=view.findViewById(R.id.statu);
        TextView name=view.findViewById(R.id.name);
        TextView amount=view.findViewById(R.id.amount);
        TextView cardnumber=view.findViewById(R.id.cardnumber);
        ImageView organization=view.findViewById(R.id.card_logo);
        TextView time=view.findViewById(R.id.time);
        TextView date=view.findViewById(R.id.date);
        TextView status=view.findViewById(R.id.paymentstatu);
        ImageView image=view.findViewById(R.id.statuimage);
        Calendar calendar = Calendar.getInstance();

        // Without a date the calendar keeps the current time, so the time field shows when the
        // dialog opened.
        if(paymentResponse.getDate()!=null)
            calendar.setTime(paymentResponse.getDate());

        // Only the exact codes VISA, MASTERCARD and TROY change the logo; null or any other value
        // keeps the layout's default image.
        if(paymentResponse.getCardOrganization()!=null&&paymentResponse.getCardOrganization().equals("VISA")){
            organization.setImageResource(R.mipmap.ic_visa_new);
        } else if(paymentResponse.getCardOrganization()!=null&&paymentResponse.getCardOrganization().equals("MASTERCARD")){
            organization.setImageResource(R.mipmap.ic_mastercard_new);
        } else if(paymentResponse.getCardOrganization()!=null&&paymentResponse.getCardOrganization().equals("TROY")){
            organization.setImageResource(R.mipmap.ic_troy);
        }

        final int statusColor;
        // Only the exact status ODEME_BASARILI counts as success; null or any other value gets the
        // failure style.
        if(paymentResponse.getPaymentStatus()!=null&&paymentResponse.getPaymentStatus().equals("ODEME_BASARILI")){
            image.setImageResource(R.mipmap.check2);
            status.setText("Ödeme Alındı");
            statuname.setText("Ödeme Başarılı");
            statusColor= Color.GREEN;
            // The status label uses a darker green, rgb(34,139,34), while the headline and message
            // use plain green.
            status.setTextColor(Color.rgb(34, 139, 34));
        }
        else{
            image.setImageResource(R.mipmap.uncheck2);
            status.setText("Ödeme Alınamadı");
            statuname.setText("Ödeme Başarısız");
            statusColor= Color.RED;
            status.setTextColor(Color.RED);
        }
        statuname.setTextColor(statusColor);
        message.setTextColor(statusColor);
        // Falls back to the error message when there is no response message.
        message.setText(paymentResponse.getResponseMsg()!=null?paymentResponse.getResponseMsg():paymentResponse.getErrorMsg());

        if(paymentResponse.getCardName()!=null){
            name.setText(paymentResponse.getCardName());
        }
        if(paymentResponse.getAmount()!=null)
            amount.setText(Double.parseDouble(paymentResponse.getAmount())+"₺");
        if(paymentResponse.getCardMaskedNumber()!=null)
            cardnumber.setText(paymentResponse.getCardMaskedNumber());

        if(paymentResponse.getDateFormat()!=null)
            date.setText(paymentResponse.getDateFormat());

        // Pads hour and minute to two digits, so 9:05 shows as "09:05".
        time.setText(String.format(new Locale("tr"),"%02d",calendar.get(Calendar.HOUR_OF_DAY))+":"+String.format(new Locale("tr"),"%02d",calendar.get(Calendar.MINUTE)));
        FloatingActionButton button=view.findViewById(R.id.fab);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentDialogFragment.this.dismiss();
            }
        });

        return view;
    }

    /**
     * Creates one default Gson on first use and returns that same instance afterwards; no date
     * format is configured.
     */
    public static class GsonHolder {

        private static Gson gson;

        private static Gson getGson(){
            if(gson==null)
                gson=new GsonBuilder().create();
            return gson;
        }

    }
}
