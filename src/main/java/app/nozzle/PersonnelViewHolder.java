/*
 * Caches the views of one personnel row: name, phone, email, vehicle text, photo, control and
 * transfer icons, a selection checkbox and a person layout. An adapter can bind a person to the
 * row and react to taps on it.
 */
package app.nozzle;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class PersonnelViewHolder extends RecyclerView.ViewHolder {
     public View rootView;
     public ImageView controlIcon;
     public LinearLayout personLayout;
     public TextView personName, personPhone, personEmail, vehicleText;
     public ImageView personImage, transferIcon;
     public CheckBox selectCheckBox;
    /**
     * Each lookup casts to a fixed widget type, so the inflated layout must use those types at
     * these ids or construction throws ClassCastException.
     */
    public PersonnelViewHolder(View v) {
        super(v);
        rootView=v;
        controlIcon=(ImageView)rootView.findViewById(R.id.ivKontrol);
        personLayout=(LinearLayout)rootView.findViewById(R.id.personLinear);
        personName = (TextView)rootView.findViewById(R.id.personel_name);
        personPhone = (TextView)rootView.findViewById(R.id.personel_phone);
        personEmail = (TextView)rootView.findViewById(R.id.personel_email);
        personImage=(ImageView)rootView.findViewById(R.id.personel_image);
        selectCheckBox=(CheckBox)rootView.findViewById(R.id.cbPerson);
        transferIcon=(ImageView)rootView.findViewById(R.id.ivTransfer);
        vehicleText =(TextView)rootView.findViewById(R.id.vehicle);
    }


    /**
     * The listener covers the whole row; taps on selectCheckBox are handled by the checkbox itself
     * unless wired separately.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.rootView.setOnClickListener(itemClickListener);

    }
}
