/*
 * Binds personnel to list rows in one of two modes chosen by the mode string. In mode "1", rows
 * show assignment icons: available people can be clicked and reported to the listener, and
 * unavailable ones are greyed and report null. In any other mode, each row shows a checkbox whose
 * state is written back into the Personel object's select and helper flags, so selections survive
 * recycling and can be read from the list afterwards.
 */
package app.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.CallClickListener;
import app.listeners.ImageLoader;
import app.nozzle.PersonnelViewHolder;
import valvotec.b2d.R;
import valvotec.model.Personel;

public class PersonelAdapter extends RecyclerView.Adapter<PersonnelViewHolder> {
    private List<Personel> personnel;
    private CallClickListener listener;
    private ImageLoader imageLoader;
    private String mode;
    public PersonelAdapter(List<Personel> personnel, CallClickListener listener, ImageLoader imageLoader, String mode) {
        this.personnel = personnel;
        this.listener = listener;
        this.imageLoader = imageLoader;
        this.mode = mode;
    }

    @NonNull
    @Override
    public PersonnelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v= (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.personel_list_item, parent, false);
        return new PersonnelViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return personnel != null ? personnel.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PersonnelViewHolder holder, int position) {
        final Personel person = personnel.get(position);

        holder.personName.setText(person.getName() + " " + person.getSurname());
        holder.personPhone.setText(person.getPhone());
        holder.personEmail.setText(person.getEmail());
        holder.selectCheckBox.setChecked(person.isHelperPerson());
        // getVehicle() must return an object; only its name may be null, and a null name shows the
        // placeholder text.
        holder.vehicleText.setText("Araç Plaka : "+ (person.getVehicle().getName() == null ? "Tanımlanmamıştır" : person.getVehicle().getName()));

        // The image is loaded by the person's id; the two trailing arguments are passed as null.
        imageLoader.load(holder.personImage, person.getId(), null, null);

        if (mode.equals("1")) {
            if (person.isAvailableForAssign()) {
                // The layout's own background again, as a recycled row may be an unavailable one's.
                holder.personLayout.setBackground(null);
                holder.transferIcon.setVisibility(View.VISIBLE);
                holder.controlIcon.setVisibility(View.GONE);

                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(person);
                    }
                });
            } else {
                // Unavailable rows get a light grey background, which the available branch above
                // resets.
                holder.personLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));

                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on unavailable rows still reach the listener, but with null, so
                        // the listener has to accept a null person.
                        listener.onClick(null);
                    }
                });

                holder.transferIcon.setVisibility(View.GONE);
                holder.controlIcon.setVisibility(View.VISIBLE);
            }
            // Only the checkbox mode shows the selection box.
            holder.selectCheckBox.setVisibility(View.GONE);
        } else {
            holder.controlIcon.setVisibility(View.GONE);
            holder.transferIcon.setVisibility(View.GONE);
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            // In checkbox mode the select flag overrides the helper state set above and is copied
            // into helperPerson on every bind; a tick sets both, so a rebind keeps it.
            holder.selectCheckBox.setChecked(person.isSelectPerson());
            person.setHelperPerson(person.isSelectPerson());

            holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when this runs, so isChecked() is the new
                    // state; both flags are set so the next bind restores it.
                    person.setHelperPerson(holder.selectCheckBox.isChecked());
                    person.setSelectPerson(holder.selectCheckBox.isChecked());
                }
            });
        }
    }
}
