/*
 * Lists materials used on a job. Each row shows the product name, "quantity x unit price
 * currency", the line total, and, depending on status, a sales, change or warranty icon with a
 * discount. Amounts are formatted to two decimals with grouping through "%,.2f". The tapped item
 * goes to the CallClickListener.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import app.listeners.CallClickListener;
import app.nozzle.DiscountProductViewHolder;
import valvotec.b2d.R;
import valvotec.model.UseMaterial;

public class UseMaterialAdapter extends RecyclerView.Adapter<DiscountProductViewHolder> {

    private List<UseMaterial> useMaterials;
    private CallClickListener listener;

    public UseMaterialAdapter(List<UseMaterial> useMaterials, CallClickListener listener){
        this.useMaterials=useMaterials;
        this.listener=listener;
    }

    @Override
    public DiscountProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)  {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.use_material_customview, viewGroup, false);
        DiscountProductViewHolder viewHolder = new DiscountProductViewHolder(layout);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return useMaterials!= null ? useMaterials.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DiscountProductViewHolder holder, int position) {
        UseMaterial selectedItem = useMaterials.get(position);
        holder.productName.setText(selectedItem.getProductName());
        // A null currency is replaced on the item itself, so the text never shows "null" and the
        // model keeps the empty string afterwards.
        if (selectedItem.getCurrency()==null){
            selectedItem.setCurrency("");
        }
        // An unparseable or missing price (a warranty line has none) shows as 0.00. For example,
        // miktar "2" and price "12.5" show as "2 x 12.50" followed by the currency.
        try {
            // "%,.2f" follows the default locale; for example, 1234.5 shows as "1,234.50" in an
            // English locale.
            holder.quantity.setText(selectedItem.getMiktar() + " x " + String.format("%,.2f",Double.parseDouble(selectedItem.getPrice())) + " " + selectedItem.getCurrency());
        } catch (NumberFormatException | NullPointerException e) {
            holder.quantity.setText(selectedItem.getMiktar() + " x " + String.format("%,.2f",0.00f) + " " + selectedItem.getCurrency());

        }
        try {
            // The total is quantity times price, so "2" and "12.5" give "25.00". If either value
            // is missing or cannot be parsed, the total falls back to zero.
            holder.amount.setText(String.format("%,.2f",Double.parseDouble(selectedItem.getMiktar()) * Double.parseDouble(selectedItem.getPrice())) + " " + selectedItem.getCurrency());
        } catch (NumberFormatException | NullPointerException e) {
            // This fallback is formatted with the Turkish locale, so it reads "0,00". The other
            // zero fallbacks use the default locale.
            holder.amount.setText(String.format(new Locale("tr"),"%,.2f",0.00f) + " " + selectedItem.getCurrency());

        }

        // Status "1" and "2" show the discount with different icons; an empty, missing or
        // unparseable discount shows as 0.00. "3" hides the discount. Any other value hides both
        // the icon and the discount. The icon is shown first, as a recycled row may have hidden it.
        holder.changeOrSellIcon.setVisibility(View.VISIBLE);
        // getStatu() must not be null, since equals is called on it directly.
        if (selectedItem.getStatu().equals("1")) {
            holder.changeOrSellIcon.setImageResource(R.mipmap.sales);
            holder.discountHolder.setVisibility(View.VISIBLE);
            try {
                holder.discountText.setText(String.format("%,.2f",Double.parseDouble(selectedItem.getDiscount())));
            } catch (NumberFormatException | NullPointerException e) {
                holder.discountText.setText(String.format("%,.2f",0.00f));
            }
        } else if (selectedItem.getStatu().equals("2")) {
            holder.changeOrSellIcon.setImageResource(R.mipmap.chage);
            holder.discountHolder.setVisibility(View.VISIBLE);
            try {
                holder.discountText.setText(String.format("%,.2f",Double.parseDouble(selectedItem.getDiscount())));
            } catch (NumberFormatException | NullPointerException e) {
                holder.discountText.setText(String.format("%,.2f",0.00f));
            }
        } else if (selectedItem.getStatu().equals("3")){
            holder.changeOrSellIcon.setImageResource(R.mipmap.garanti);
            holder.discountHolder.setVisibility(View.GONE);
        }else {
            holder.changeOrSellIcon.setVisibility(View.GONE);
            holder.discountHolder.setVisibility(View.GONE);
        }


        // A fresh listener captures this row's item on every bind.
        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(selectedItem);
            }
        });


    }
}
