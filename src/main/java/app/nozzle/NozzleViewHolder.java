/*
 * Caches a nozzle row's name and two detail labels for an adapter to fill.
 */
package app.nozzle;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class NozzleViewHolder extends RecyclerView.ViewHolder {

     public View rootView;
     public TextView nozzleName, nozzleDetail, nozzleDetailSecond;
   public NozzleViewHolder(View v) {
        super(v);
        rootView=v;
        nozzleName = (TextView)rootView.findViewById(R.id.nozzle_name);
        nozzleDetail = (TextView)rootView.findViewById(R.id.nozzle_detail);
        nozzleDetailSecond = (TextView)rootView.findViewById(R.id.nozzle_detail_1);
    }
}
