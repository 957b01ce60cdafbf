/*
 * Caches a speciality row's name, rating and validity-date labels for an adapter to fill.
 */
package app.nozzle;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class SpecialityViewHolder extends RecyclerView.ViewHolder {

     public View rootView;
     public TextView specialityName, rating, validityDate;
    public SpecialityViewHolder(View v) {
        super(v);
        rootView=v;
        specialityName=(TextView) rootView.findViewById(R.id.tv_speciality_name);
        rating=(TextView) rootView.findViewById(R.id.tvRating);
        validityDate=(TextView) rootView.findViewById(R.id.tv_validity_date);
    }
}
