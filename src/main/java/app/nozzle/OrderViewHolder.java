/*
 * Caches the views of one order row (order text, description and a remove icon) and lets a caller
 * react to taps on the row.
 */
package app.nozzle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class OrderViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
     public ImageView removeIcon;
     public TextView orderText, descText;
    public OrderViewHolder(View v) {
        super(v);
        rootView=v;
        removeIcon=(ImageView)rootView.findViewById(R.id.ivRemove);
        orderText=(TextView)rootView.findViewById(R.id.tvOrder);
        descText=(TextView)rootView.findViewById(R.id.etDesc);

    }


    /**
     * Sets the listener on the whole row; the remove icon needs its own listener through
     * removeIcon.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.rootView.setOnClickListener(itemClickListener);

    }
}
