/*
 * Binds pumps to list rows that show the pump number and route interactions to a
 * PumpActionListener. A long press reports the pump, and each of the two face cards reports its
 * face letter with the pump. The listeners are reattached on every bind, so a recycled row always
 * reports the pump it currently shows.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.PumpActionListener;
import app.nozzle.PumpViewHolder;
import valvotec.b2d.R;
import valvotec.model.Pump;

public class PumpAdapter extends RecyclerView.Adapter<PumpViewHolder> {
    private List<Pump> pumps;
    private PumpActionListener listener;

    public PumpAdapter(List<Pump> pumps, PumpActionListener listener) {
        this.pumps = pumps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PumpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v= (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.pump_list_item, parent, false);
        return new PumpViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return pumps != null ? pumps.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PumpViewHolder holder, int position) {
        final Pump pump=pumps.get(position);
        holder.pumpName.setText(pump.getPumpNumber());

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onPumpLongPress(pump);
                // Returning false leaves the long press unconsumed, so the view's normal touch
                // handling continues after the callback.
                return false;
            }
        });

        holder.faceACard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The letter passed identifies which card was tapped: "A" here, "B" for the other
                // card.
                listener.onFaceClick("A",pump);
            }
        });

        holder.faceBCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFaceClick("B",pump);
            }
        });
    }
}
