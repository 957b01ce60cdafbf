/*
 * Lists Speciality records with their name, rating and validity date. Rows only display data and
 * have no click handling.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.nozzle.SpecialityViewHolder;
import valvotec.b2d.R;
import valvotec.model.Speciality;

public class SpecialityAdapter extends RecyclerView.Adapter<SpecialityViewHolder> {
    private List<Speciality> specialities;
    private SimpleDateFormat dateFormat;

    public SpecialityAdapter(List<Speciality> specialities) {
        this.specialities = specialities;
        // The formatter is created once and reused on every bind. Binds run on the UI thread, so
        // it is not used from two threads at once.
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    }

    @NonNull
    @Override
    public SpecialityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.speciality_list_item, parent, false);
        SpecialityViewHolder viewHolder = new SpecialityViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SpecialityViewHolder holder, int position) {
        Speciality speciality = specialities.get(position);
        holder.specialityName.setText(speciality.getName());
        holder.rating.setText(speciality.getRating());

        // A null validity shows only the label "Geçerlilik Tarihi : " with nothing after it;
        // otherwise the date is shown as dd/MM/yyyy in the default locale.
        String dateString = speciality.getValidity() != null ? dateFormat.format(speciality.getValidity()) : "";
        holder.validityDate.setText("Geçerlilik Tarihi : "+dateString);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return specialities != null ? specialities.size() : 0;
    }
}
