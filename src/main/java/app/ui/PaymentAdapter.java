/*
 * Lists payment records in a RecyclerView, showing the receipt id, the date with time, the amount
 * with any installment count, the card number, the description and the processor's response. Rows
 * whose response is exactly "Approved" get a print icon. Tapping it builds a PDF receipt through
 * the shared ReceiptPdfBuilder and hands the file to the Android print service through
 * printReceipt. Other rows show the response in red and answer a tap with a toast. The signer's
 * name on the receipt comes from the SessionManager built in the constructor.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.print.FilePrintAdapter;
import app.session.SessionManager;
import valvotec.b2d.R;
import valvotec.model.PaymentLog;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<PaymentLog> payments =new ArrayList<>();
    private ReceiptPdfBuilder receiptBuilder;
    private Context context;
    private SessionManager sessionManager;

    /**
     * The context must be an Activity, since it is cast for SessionManager and any other Context
     * would throw ClassCastException here. One ReceiptPdfBuilder serves every row and is reopened
     * for each print.
     */
    public PaymentAdapter(Context context, List<PaymentLog> payments){
        this.payments=payments;
        this.context=context;
        this.receiptBuilder = new ReceiptPdfBuilder(context);
        sessionManager = new SessionManager((Activity) this.context);

    }

    public class PaymentHolder  extends RecyclerView.ViewHolder{
        public View layoutParent;
        public TextView dekontIdText,statusText,dateText,amountText,cardNumberText,responseText,descText;
        public ImageView statusIcon;
        /**
         * Views are looked up once per holder; binding only changes their content.
         */
        public PaymentHolder(View itemView) {
            super(itemView);
            layoutParent=itemView.findViewById(R.id.lyt_parent);
            dekontIdText=(TextView) itemView.findViewById(R.id.dekontId);
            statusText=(TextView) itemView.findViewById(R.id.statu);
            dateText=(TextView) itemView.findViewById(R.id.date);
            amountText=(TextView) itemView.findViewById(R.id.amount);
            cardNumberText=(TextView) itemView.findViewById(R.id.cardnumber);
            responseText=(TextView) itemView.findViewById(R.id.response);
            descText=(TextView) itemView.findViewById(R.id.desc);
            statusIcon=(ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return this.payments.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PaymentHolder){
            PaymentHolder paymentHolder=(PaymentHolder)holder;
            // A new formatter on each bind gives day/month/year plus 24-hour time.
            DateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
            PaymentLog currentobj=payments.get(position);
            paymentHolder.dekontIdText.setText(currentobj.getTransId());
            paymentHolder.dateText.setText(dateFormat.format(currentobj.getDate()));
            // An installment count above zero adds the month count after the amount; null, empty
            // or 0 shows the amount alone. The amount goes through Double.parseDouble, so "150"
            // shows as 150.0₺. A non-numeric amount or installment throws NumberFormatException
            // during binding.
            if(currentobj.getInstallment()!=null && !currentobj.getInstallment().isEmpty() && Integer.parseInt(currentobj.getInstallment())>0){
                paymentHolder.amountText.setText(Double.parseDouble(currentobj.getAmount())+"₺  ( "+currentobj.getInstallment()+" Ay Taksit )");
            }else{
                paymentHolder.amountText.setText(Double.parseDouble(currentobj.getAmount())+"₺");
            }
                paymentHolder.cardNumberText.setText(currentobj.getCardNumber());
                paymentHolder.descText.setText(currentobj.getDesc());
                // Only a response of exactly "Approved" counts as paid; null and empty fail the
                // earlier checks. Each branch sets the label, icon, colors and click listener, so
                // a recycled row keeps nothing from the item it showed before.
                if(currentobj.getResponseMsg()!=null && !currentobj.getResponseMsg().isEmpty() && currentobj.getResponseMsg().equals("Approved")){
                    paymentHolder.statusText.setText("Dekont Al");
                    paymentHolder.statusIcon.setImageResource(R.mipmap.ic_print2);
                    paymentHolder.statusText.setTextColor(Color.parseColor("#228B22"));
                    paymentHolder.responseText.setTextColor(Color.parseColor("#3D723D"));
                    paymentHolder.responseText.setText("Ödeme İşleminiz Gerçekleştirilmiştir");
                    paymentHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Order matters: open starts a new file, the two add calls fill it,
                            // close finishes writing it, and only then is its path handed to the
                            // print service; a file open could not create is not printed. The user
                            // name is read at click time.
                            receiptBuilder.open(currentobj);
                            receiptBuilder.addPaymentDetails(currentobj);
                            receiptBuilder.addPayerSignature(sessionManager.getUser().getPersonName());
                            receiptBuilder.close();
                            if (receiptBuilder.getFilePath() == null) {
                                Toast.makeText(context, "Dekont oluşturulamadı", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            printReceipt(receiptBuilder.getFilePath());

                        }
                    });

                }else{
                    // Failed payments show the processor's response text. Their listener only
                    // shows a toast, and it replaces any print listener left from an earlier bind
                    // of this row.
                    paymentHolder.statusIcon.setImageResource(R.mipmap.uncheck3);
                    paymentHolder.statusText.setText("Gerçekleşmedi");
                    paymentHolder.statusText.setTextColor(Color.RED);
                    paymentHolder.responseText.setText(currentobj.getResponseMsg());
                    paymentHolder.responseText.setTextColor(Color.RED);
                    paymentHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context,"Gerçekleşmeyen Ödemeleri Yazdıramazsnız",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_list_item,parent,false);
        return new PaymentHolder(view);
    }
    /**
     * Sends the file to the Android print service under the job name Document with default
     * attributes, and FilePrintAdapter supplies the pages. An exception is logged, not rethrown.
     * Appending an empty string turns a null message into text before it reaches Log.e.
     */
    private String printReceipt(String path) {
            PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            try {
                manager.print("Document", new FilePrintAdapter(context, path), new PrintAttributes.Builder().build());
            } catch (Exception ex) {
                Log.e("Servio", ex.getMessage() + "");
            }
            // The result is null in every case.
            return null;
    }
}
