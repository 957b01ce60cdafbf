/*
 * Lists FixItem entries as numbered rows showing the item name, and passes the tapped item to the
 * CallClickListener.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.CallClickListener;
import app.nozzle.OrderViewHolder;
import valvotec.b2d.R;
import valvotec.model.FixItem;

public class FixItemAdapter extends RecyclerView.Adapter<OrderViewHolder> {

    private List<FixItem> items;
    private CallClickListener listener;

    public FixItemAdapter(List<FixItem> items, CallClickListener listener){
        this.items = items;
        this.listener = listener;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)  {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fixing_plus_view, viewGroup, false);
        OrderViewHolder viewHolder = new OrderViewHolder(layout);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        final FixItem fixItem = items.get(position);
        holder.descText.setText(fixItem.getName());
        // Positions start at 0, so the first row shows "1". The number is taken at bind time and
        // changes only when the row is bound again.
        int number = position + 1;
        holder.orderText.setText(String.valueOf(number));

        // A fresh listener captures this row's item on every bind.
        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(fixItem);
            }
        });
    }
}
