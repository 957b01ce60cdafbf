/*
 * Caches the views of one maintenance product row: text fields, a completed switch, and a seal
 * block holding both an input and a text label.
 */
package app.nozzle;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class MaintenanceProductViewHolder extends RecyclerView.ViewHolder {

    public TextView code, name, description, quantity, sealNumberText;
    public SwitchCompat completedSwitch;
    public LinearLayout sealLayout;
    public EditText sealNumberInput;

    /**
     * No rootView field is kept here, so callers reach the row through the inherited itemView. No
     * click handling is set; the switch and the seal input are wired by whoever binds the row.
     */
    public MaintenanceProductViewHolder(View itemView) {
        super(itemView);

        code = (TextView) itemView.findViewById(R.id.mnt_pro_code);
        name = (TextView) itemView.findViewById(R.id.mnt_pro_name);
        description = (TextView) itemView.findViewById(R.id.mnt_pro_desc);
        quantity = (TextView) itemView.findViewById(R.id.mnt_pro_qty);
        completedSwitch = (SwitchCompat) itemView.findViewById(R.id.is_completed);
        sealLayout = (LinearLayout) itemView.findViewById(R.id.it_prnm_hld_seal);
        sealNumberInput = (EditText) itemView.findViewById(R.id.mnt_pro_seal_number);
        sealNumberText = (TextView)itemView.findViewById(R.id.sealNum);



    }


}
