/*
 * Caches the views of one task row and routes taps on its list layout to a listener that can be
 * set after construction. The constructor registers the holder itself as the click listener on
 * listLayout, and onClick forwards each tap to whatever listener setClickListener last stored.
 * Taps before any listener is set are dropped.
 */
package app.nozzle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Read at each click rather than at construction, so it can be set or swapped at bind time.
     */
    private View.OnClickListener clickListener;
    public TextView productName;
    public TextView productText;
    public TextView statusText;
    public TextView categoryText;
    public TextView dateText;
    public TextView priorityText;
    public TextView firstCharText;
    public TextView remainingTimeText;
    public ImageView assignImage;
    public LinearLayout listLayout;
    public View statusView;

    public TaskViewHolder(View itemView) {
        super(itemView);
        productName = (TextView) itemView.findViewById(R.id.tvProductName);
        productText = (TextView) itemView.findViewById(R.id.product);
        statusText = (TextView) itemView.findViewById(R.id.statu);
        categoryText = (TextView) itemView.findViewById(R.id.kategori);
        dateText = (TextView) itemView.findViewById(R.id.date);
        priorityText = (TextView) itemView.findViewById(R.id.tvOncelik);
        firstCharText = (TextView) itemView.findViewById(R.id.firstChar);
        remainingTimeText = (TextView) itemView.findViewById(R.id.tvKalanSure);
        assignImage = (ImageView) itemView.findViewById(R.id.assignPerson);
        listLayout = (LinearLayout) itemView.findViewById(R.id.list_layout);
        statusView = itemView.findViewById(R.id.viewStatu);
        // Only listLayout is wired, so taps on parts of the row outside it do not reach the
        // listener. The layout must contain list_layout, or this call fails on a null view.
        listLayout.setOnClickListener(this);

    }

    /**
     * Forwards the tapped view, which is listLayout, and does nothing while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);

        }
    }


    /**
     * Passing null turns forwarding off, because onClick checks for null before each call.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
