/*
 * Shows a list of Order records in a RecyclerView as cards with date, order number, amount and
 * description, and reports a tapped card's Order to the ItemSelectListener. onCreateViewHolder
 * inflates the card, and OrderViewHolder finds its four text views once. onBindViewHolder formats
 * the record at the given position and fills those views. Amounts are shown in lira, and a
 * foreign-currency order shows both the original and the converted amount.
 */
package app.print;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.listeners.ItemSelectListener;
import valvotec.b2d.R;
import valvotec.model.Order;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    List<Order> orders;
    ItemSelectListener listener;
    Context context;

    public OrderAdapter(List<Order> orderRecords, Context context, ItemSelectListener listener) {
        this.orders = orderRecords;        // data set
        this.listener = listener;           // listener
        this.context = context;
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView amountView;
        TextView docIdView;
        TextView descView;


        public OrderViewHolder(View view) {
            super(view);
            dateView = (TextView)view.findViewById(R.id.orderDate);
            amountView = (TextView)view.findViewById(R.id.orderAmount);
            docIdView = (TextView)view.findViewById(R.id.orderDocId);
            descView = (TextView)view.findViewById(R.id.orderDesc);
        }
    }

    private void onItemClicked(Order order, View view){
        listener.onItemSelected(order); //pass details to the listener
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    public void onBindViewHolder(OrderViewHolder holder, int i) {

        final Order order = orders.get(i);
        // Dates print as two-digit day, two-digit month and four-digit year separated by slashes;
        // a new formatter is made on each bind.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));
        String date = format.format(order.getDate());
        holder.dateView.setText(date);
        // Groups by thousands and keeps at most two decimals without forcing any, so 1234.5 shows
        // as 1,234.5 and 1234.567 as 1,234.57, using the default locale's separators.
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###.##");
        // Below, the amount text goes through Double.parseDouble, so a non-numeric amount throws
        // during binding. For a non-TRY order of 100 USD at rate 30.5, the card reads 100 USD and,
        // on a second line, 3,050 ₺.
        holder.docIdView.setText("Sipariş Numarası: " + order.getDocumentSerial());

        // non-TRY orders also show the amount converted with the currency rate
        if(order.getCurrency().getCode().equals("TRY"))
            holder.amountView.setText("Tutar: " + decimalFormat.format(Double.parseDouble(order.getAmount())) + " ₺");
        else
            holder.amountView.setText("Döviz Tutar: " + decimalFormat.format(Double.parseDouble(order.getAmount())) + " " + order.getCurrency().getCode() + "\n" + "Tutar: " + decimalFormat.format(Double.parseDouble(order.getAmount()) * order.getCurrency().getValue()) + " ₺");

        holder.descView.setText(order.getDesc());

        // The click handler captures this order, so each rebind replaces it with one for the
        // holder's new record.
        holder.itemView.setOnClickListener(view -> {
            onItemClicked(order, view);
        });

    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_payment_customer_order,viewGroup,false); // define how the card look like
        return new OrderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

}
