/*
 * Lists products on a maintenance screen, showing name, code, amount, description and a completed
 * switch, plus a seal number field when showEditable is set. Edits are written back into the
 * Product objects of the list, so that list holds the user's input. The switch stores "1" or "0"
 * with setCompleted. Each change to the seal field replaces the product's seal detail with a new
 * General. A single switch listener serves all rows and finds its product through the switch's
 * tag.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.nozzle.MaintenanceProductViewHolder;
import valvotec.b2d.R;
import valvotec.model.General;
import valvotec.model.Product;

public class ProductAdapter extends RecyclerView.Adapter<MaintenanceProductViewHolder> {

    private Context context;
    private boolean showEditable;
    private List<Product> products;

    public ProductAdapter(List<Product> products, boolean showEditable, Context context) {
        this.context = context;
        this.showEditable = showEditable;
        this.products = products;
    }

    @Override
    public MaintenanceProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.mount_product_item, viewGroup, false);
        MaintenanceProductViewHolder viewHolder = new MaintenanceProductViewHolder(layout);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return products != null ? products.size() : 0;
    }

    /**
     * The shared listener reads the row's position from the switch's tag. onBindViewHolder always
     * sets that tag before attaching this listener, so the tag is an Integer whenever the listener
     * fires.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int position = (int) compoundButton.getTag();
            products.get(position).setCompleted((b == true ? "1" : "0"));
        }
    };

    @Override
    public void onBindViewHolder(final MaintenanceProductViewHolder holder, final int position) {
        final Product product = products.get(position);
        holder.name.setText(product.getName());
        holder.code.setText(product.getCode());
        holder.quantity.setText(product.getAmount());
        holder.description.setText(product.getDescription());
        // getCompleted() must not be null, because equals is called on it directly. The shared
        // listener is taken off first, so this product's state is not written into the product the
        // row showed before.
        holder.completedSwitch.setOnCheckedChangeListener(null);
        holder.completedSwitch.setChecked(product.getCompleted().equals("1"));
        // setChecked ran while no listener was attached, so restoring the state does not write
        // anything back. The tag is then set before the listener returns.
        holder.completedSwitch.setTag(position);
        holder.completedSwitch.setOnCheckedChangeListener(checkedListener);
        // The seal section is hidden by default and shown only in editable mode.
        holder.sealLayout.setVisibility(View.GONE);
        if (showEditable) {
            holder.sealLayout.setVisibility(View.VISIBLE);
            // The field's tag holds its one watcher. The watcher of the product the row showed
            // before is taken off, so neither this setText nor typing writes into that product.
            holder.sealNumberInput.removeTextChangedListener((TextWatcher) holder.sealNumberInput.getTag());
            // getSealDetail() must not be null. The text is filled while no watcher is attached,
            // so filling it writes nothing back.
            holder.sealNumberInput.setText(product.getSealDetail().getName());
            // The new watcher is stored in the tag, so the next bind of this row can find it and
            // remove it.
            holder.sealNumberInput.setTag(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Product prod = products.get(position);
                    if (prod.getId().equals(products.get(position).getId())) {
                        // The replacement General keeps the previous detail's id, so only the text
                        // changes across edits. The first argument is always "seal_category_true",
                        // and the second is the field's full current text.
                        prod.setSealDetail(new General("seal_category_true", holder.sealNumberInput.getText().toString(), prod.getSealDetail().getId()));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The watcher is attached last, so only changes made after the bind reach the product.
            holder.sealNumberInput.addTextChangedListener((TextWatcher) holder.sealNumberInput.getTag());
        }

    }
}
