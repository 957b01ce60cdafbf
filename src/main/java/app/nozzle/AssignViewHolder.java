/*
 * Holds the views of one assignment row in a RecyclerView list, looking them up once from the row
 * view so an adapter can fill the name, count, progress bar and percent text without searching the
 * row again on every bind.
 */
package app.nozzle;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class AssignViewHolder extends RecyclerView.ViewHolder {

    public TextView assignName, assignCount;
    public ProgressBar progressBar;
    public RelativeLayout relativeLayout;
    public TextView percentText;
    public View rootView;
    public AssignViewHolder(View v) {
        super(v);
        rootView=v;
        assignName = (TextView)rootView.findViewById(R.id.tvAssignName);
        assignCount = (TextView)rootView.findViewById(R.id.tvAssignCount);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progress);
        relativeLayout=(RelativeLayout)rootView.findViewById(R.id.relative);
        percentText=(TextView)rootView.findViewById(R.id.tvPer);

    }

    /**
     * The listener goes on the whole row, so a tap anywhere in it fires it, and a later call
     * replaces the earlier listener.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.rootView.setOnClickListener(itemClickListener);

    }
}
