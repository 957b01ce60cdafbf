/*
 * Lists AssignCount entries in a RecyclerView. Each row shows the name, the count, and the rate as
 * both a progress bar and a percent label, and the tapped entry goes to the CallClickListener.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.CallClickListener;
import app.nozzle.AssignViewHolder;
import valvotec.b2d.R;
import valvotec.model.AssignCount;

public class AssignCountAdapter extends RecyclerView.Adapter<AssignViewHolder> {

    private List<AssignCount> assignCounts;
    private CallClickListener listener;
    private Context context;


    public AssignCountAdapter(Context context, List<AssignCount> assignCounts, CallClickListener listener){
        this.assignCounts=assignCounts;
        this.listener=listener;
        this.context = context;
    }

    @Override
    public AssignViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)  {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.assing_list_view, viewGroup, false);
        AssignViewHolder viewHolder = new AssignViewHolder(layout);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return assignCounts != null ? assignCounts.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AssignViewHolder holder, int position) {
        AssignCount assignCount = assignCounts.get(position);
        holder.assignName.setText(assignCount.getName());
        holder.assignCount.setText(assignCount.getCount());
        // The rate string is multiplied by 100, and intValue truncates the result. For example,
        // "0.456" gives 45.6, so the bar is set to 45 and the label reads "%45". A null or
        // non-numeric rate makes parseDouble throw, and the bind fails.
        Double point = Double.parseDouble(assignCount.getRate()) * 100;
        holder.progressBar.setProgress(point.intValue());
        holder.percentText.setText("%"+point.intValue());

        // A new listener captures this row's entry on each bind, so reused holders report the
        // entry they show now.
        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(assignCount);
            }
        });
    }
}
