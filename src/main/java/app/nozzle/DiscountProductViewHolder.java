/*
 * Caches the views of one product line in a discount or sale list (name, quantity, amount,
 * discount text and its holder, and change-or-sell and remove icons) so an adapter can fill and
 * toggle them per row.
 */
package app.nozzle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class DiscountProductViewHolder extends RecyclerView.ViewHolder {

     public ImageView changeOrSellIcon, removeIcon;
     public View discountHolder;
     public TextView discountText;
     public TextView productName, quantity, amount;
     public View rootView;
    /**
     * discountHolder is kept as a plain View with no cast, so any layout type at that id fits.
     */
    public DiscountProductViewHolder(View v) {
        super(v);
        rootView=v;
        productName=(TextView)rootView.findViewById(R.id.tvProductName);
        quantity=(TextView)rootView.findViewById(R.id.tvMiktar);
        changeOrSellIcon=(ImageView)rootView.findViewById(R.id.ivChangOrSell);
        removeIcon=(ImageView) rootView.findViewById(R.id.ivRemove);
        discountText=(TextView) rootView.findViewById(R.id.tvDiscount);
        discountHolder=rootView.findViewById(R.id.discount_hold);
        amount=(TextView)rootView.findViewById(R.id.tvTutar);
    }

    /**
     * The listener is set on the whole row; per-icon clicks must be attached separately through
     * the icon fields.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.rootView.setOnClickListener(itemClickListener);

    }
}
