/*
 * Caches a pump row's name and its two face cards so an adapter can bind and wire each face on its
 * own.
 */
package app.nozzle;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class PumpViewHolder extends RecyclerView.ViewHolder {
      public View rootView;
      public TextView pumpName;
      public CardView faceACard, faceBCard;
    public PumpViewHolder(View v) {
        super(v);
        rootView=v;
        pumpName=(TextView) rootView.findViewById(R.id.pump_name);
        faceACard=(CardView) rootView.findViewById(R.id.cvAFace);
        faceBCard=(CardView) rootView.findViewById(R.id.cvBFace);

    }
}
