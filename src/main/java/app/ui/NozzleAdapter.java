package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.NozzleActionListener;
import app.nozzle.NozzleViewHolder;
import valvotec.b2d.R;
import valvotec.model.Nozzle;

/**
 * RecyclerView adapter for displaying nozzle items in a list.
 *
 * <p>Binds {@link Nozzle} objects to {@link NozzleViewHolder} views and
 * forwards user interactions through {@link NozzleActionListener}.</p>
 */
public class NozzleAdapter extends RecyclerView.Adapter<NozzleViewHolder> {

    private List<Nozzle> nozzles;
    private NozzleActionListener listener;

    /**
     * listener is called unguarded on every click, so it must not be null.
     */
    public NozzleAdapter(List<Nozzle> nozzles, NozzleActionListener listener) {
        this.nozzles = nozzles;
        this.listener = listener;
    }

    @Override
    public NozzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nozzle_list_item, parent, false);
        return new NozzleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return nozzles != null ? nozzles.size() : 0;
    }

    @Override
    public void onBindViewHolder(NozzleViewHolder holder, int position) {
        Nozzle nozzle = nozzles.get(position);

        holder.nozzleName.setText(nozzle.getId());
        holder.nozzleDetail.setText(nozzle.getDisplayUntilBetween());
        holder.nozzleDetailSecond.setText(nozzle.getDisplayMafsalKisa());

        // The long press is consumed, so lifting the finger does not also click (edit) the row.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onNozzleLongClick(nozzle);
                return true;
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNozzleClick(nozzle);
            }
        });
    }
}
