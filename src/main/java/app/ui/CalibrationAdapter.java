/*
 * Lists ProductCalibration items, each row showing the name and "brand : model". Three per-row
 * controls (print, nozzles and remove) call the matching CalibrationActionListener method with the
 * row's calibration. The adapter only reports the taps and never changes the list itself, so any
 * removal and the following notify happen outside it.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.CalibrationActionListener;
import app.nozzle.CalibrationViewHolder;
import valvotec.b2d.R;
import valvotec.model.ProductCalibration;

public class CalibrationAdapter extends RecyclerView.Adapter<CalibrationViewHolder> {

    private List<ProductCalibration> calibrations;
    private CalibrationActionListener listener;

    public CalibrationAdapter(List<ProductCalibration> calibrations, final CalibrationActionListener listener){
        this.calibrations = calibrations;
        this.listener = listener;
    }

    @Override
    public CalibrationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)  {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.calib_list_item, viewGroup, false);
        CalibrationViewHolder viewHolder = new CalibrationViewHolder(layout);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return calibrations != null ? calibrations.size() : 0;

    }

    @Override
    public void onBindViewHolder(@NonNull CalibrationViewHolder holder, int position) {
        // The calibration is captured by all three click handlers. Each bind replaces all three
        // handlers, so a recycled row always acts on the calibration it currently shows.
        final ProductCalibration calibration = calibrations.get(position);
        holder.calibName.setText(calibration.getName());
        // String concatenation prints a null brand or model as "null".
        holder.calibDetail.setText(calibration.getBrand()+" : "+calibration.getModel());

        holder.printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPrintClick(calibration);
            }
        });

        holder.nozzlesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNozzlesClick(calibration);
            }
        });

        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemoveClick(calibration);
            }
        });
    }
}
