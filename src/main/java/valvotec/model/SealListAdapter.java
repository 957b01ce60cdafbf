/*
 * Lists old seal items in a dialog's RecyclerView and lets the user pick one, narrowing the list
 * by typed text. oldSealItems is what is shown and allSealItems is a fixed copy: the filter
 * searches the copy, and publishResults refills the shown list from its result. Picking an item
 * writes its number into the caller's EditText, disables that field, stores the id in sealId and
 * as "select_id" in the host Activity's intent, then dismisses the dialog.
 */
package valvotec.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import valvotec.b2d.R;

public class SealListAdapter extends RecyclerView.Adapter<SealListAdapter.ViewHolder> implements Filterable {

    Context context;
    AlertDialog alertDialog;
    ArrayList<OldSealItem> oldSealItems;
    EditText holder_oldsealedittext;
    /**
     * Null until a row's button is tapped, after which it holds the id of the last item picked.
     */
    public String sealId;
    List<OldSealItem> allSealItems;


    public SealListAdapter(List<OldSealItem> sealItems, Context mcontext, AlertDialog alertDialog, EditText holder_oldsealedittext) {
        this.alertDialog = alertDialog;
        this.holder_oldsealedittext = holder_oldsealedittext;
        this.context = mcontext;
        // Copying means that the clear in publishResults empties only this adapter's list and
        // leaves the caller's list alone.
        this.oldSealItems = new ArrayList<>(sealItems);
        // A snapshot of all items. The filter searches it, and returns it for an empty query or
        // when nothing matches.
        this.allSealItems = new ArrayList<>(sealItems);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself and the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seal_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the filtered list, not the full snapshot.
        final OldSealItem item = oldSealItems.get(position);

        // For each of the three fields, a null value is shown as "-".
        if (item.getSealnumber() != null) {
            holder.seal_Number.setText("Mühür No: " + item.getSealnumber());
        } else
            holder.seal_Number.setText("Mühür No: " + "-");

        if (item.getSealdes() != null) {
            holder.seal_des.setText("Açıklama: " + item.getSealdes());
        } else
            holder.seal_des.setText("Açıklama: " + "-");

        if (item.getSealdate() != null) {
            holder.seal_date.setText("Tarih: " + item.getSealdate());
        } else
            holder.seal_date.setText("Tarih: " + "-");

        // A new listener is set on every bind and captures that row's item, so a recycled holder
        // acts on the item it currently shows.
        holder.seal_OldSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder_oldsealedittext.setText(item.getSealnumber());
                // The context must be an Activity, because the intent extra is written through a
                // cast to Activity.
                sealId = item.getId();
                Log.d("adapterid: ", item.getId());
                ((Activity) context).getIntent().putExtra("select_id", sealId);

                // The field stays disabled after a pick, since nothing in this adapter enables it
                // again.
                holder_oldsealedittext.setEnabled(false);
                // An item with a null number leaves the field showing this message in place of a
                // number.
                if (item.getSealnumber() == null)
                    holder_oldsealedittext.setText("Eski Mühür Numarası Yok!");
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the filtered list, so the row count changes with each publishResults.
        return oldSealItems.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            List<OldSealItem> founded = new ArrayList<>();

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charText = charSequence.toString();
                // The query is lowercased, and both fields are lowercased before contains, so the
                // match ignores case.
                charText = charText.toLowerCase();
                FilterResults filterResults = new FilterResults();
                // An empty query skips the search and hands back the whole snapshot.
                if (charText.length() > 0) {
                    for (OldSealItem item : allSealItems) {
                        // The first character decides which field is searched. For example, "12"
                        // against number "1234" searches the number, while "ab" against "1234"
                        // searches only the description. An item without a number or description
                        // is not matched on it.
                        if (item.getSealnumber() != null && item.getSealnumber().startsWith(charText.substring(0, 1))) {
                            if (item.getSealnumber().toLowerCase().contains(charText)) {
                                founded.add(item);
                            }
                        } else if (item.getSealdes() != null && item.getSealdes().toLowerCase().contains(charText)) {
                            founded.add(item);
                        }
                    }
                    // The count is set from the list so that publishResults can tell an empty
                    // result from a non-empty one.
                    filterResults.values = founded;
                    filterResults.count = founded.size();
                    return filterResults;
                } else {
                    filterResults.values = allSealItems;
                    filterResults.count = allSealItems.size();
                    return filterResults;
                }
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list is cleared and refilled in place, so getItemCount and onBindViewHolder
                // see the new contents without a new list.
                oldSealItems.clear();
                // With three items and a query matching none, count is 0 and all three show again,
                // while a single match shows just that one.
                if (filterResults.count > 0) {
                    oldSealItems.addAll((List<OldSealItem>) filterResults.values);
                } else {
                    oldSealItems.addAll(allSealItems);
                }
                // Redraws every row, since any item may have come or gone.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the row's four views once per holder, so binding only sets text and a listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView seal_Number, seal_des, seal_date;
        private Button seal_OldSet;

        public ViewHolder(View view) {
            super(view);

            seal_Number = view.findViewById(R.id.seal_Number);
            seal_des = view.findViewById(R.id.seal_des);
            seal_date = view.findViewById(R.id.seal_date);
            seal_OldSet = view.findViewById(R.id.seal_OldSet);
        }
    }
}
