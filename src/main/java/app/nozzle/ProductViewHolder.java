/*
 * Caches the views of one product row (name, price, code, image and a progress overlay layout) and
 * lets a caller react to taps on the row.
 */
package app.nozzle;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import valvotec.b2d.R;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
      public TextView productName, productPrice, productCode;
      public ImageView productImage;
      public RelativeLayout progressLayout;
    /**
     * progressLayout is the overlay an adapter can show while productImage loads and hide once it
     * is set.
     */
    public ProductViewHolder(View v) {
        super(v);
        rootView=v;
        productName = (TextView)rootView.findViewById(R.id.tvProductName);
        productPrice = (TextView)rootView.findViewById(R.id.tvProductPrice);
        productCode = (TextView)rootView.findViewById(R.id.tvProductCode);
        productImage = (ImageView)rootView.findViewById(R.id.productImage);
        progressLayout=(RelativeLayout)rootView.findViewById(R.id.progress);

    }



    /**
     * The listener goes on the whole row view, so a later call replaces any earlier one.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.rootView.setOnClickListener(itemClickListener);

    }
}
