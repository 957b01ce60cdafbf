/*
 * Caches the views of one calibration row (name, detail, remove and nozzles icons, and a print
 * button) so an adapter can bind data and attach handlers through the public fields.
 */
package app.nozzle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import valvotec.b2d.R;

public class CalibrationViewHolder extends RecyclerView.ViewHolder {
     public View rootView;
     public TextView calibName, calibDetail;
     public ImageView removeIcon, nozzlesIcon;
     public FloatingActionButton printButton;
    /**
     * No click wiring is done here; the caller attaches any handlers to removeIcon, nozzlesIcon or
     * printButton itself.
     */
    public CalibrationViewHolder(View v) {
        super(v);
        rootView=v;
        calibName = (TextView)rootView.findViewById(R.id.calib_name);
        calibDetail = (TextView)rootView.findViewById(R.id.calib_detail);
        removeIcon=(ImageView)rootView.findViewById(R.id.ivRemove);
        nozzlesIcon=(ImageView)rootView.findViewById(R.id.ivNozzles);
        printButton=(FloatingActionButton)rootView.findViewById(R.id.ivPrint);
    }
}
