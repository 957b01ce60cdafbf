/*
 * Shows a list of UseMaterial items in a RecyclerView, one row per item showing only the product
 * name, and hands the tapped item to the CallClickListener given at construction. The list is
 * stored by reference, so the caller's list is what the rows read.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.CallClickListener;
import app.nozzle.DiscountProductViewHolder;
import valvotec.b2d.R;
import valvotec.model.UseMaterial;

public class AllMaterialAdapter extends RecyclerView.Adapter<DiscountProductViewHolder> {

    private List<UseMaterial> materials;
    private CallClickListener listener;

    public AllMaterialAdapter(List<UseMaterial> materials, CallClickListener listener){
        this.materials=materials;
        this.listener=listener;
    }

    @Override
    public DiscountProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)  {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.all_material_list_view, viewGroup, false);
        DiscountProductViewHolder viewHolder = new DiscountProductViewHolder(layout);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the view stays empty instead of failing.
        return materials!= null ? materials.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DiscountProductViewHolder holder, int position) {
        UseMaterial selectedItem = materials.get(position);
        holder.productName.setText(selectedItem.getProductName());


        // Every bind installs a fresh listener that captures this row's item, so a recycled holder
        // never reports the item it showed before.
        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(selectedItem);
            }
        });


    }
}
