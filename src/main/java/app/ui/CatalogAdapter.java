/*
 * Lists catalog Products with their name, code, price and image, and passes the tapped product to
 * the CallClickListener. Each image comes from one of three sources: a bundled placeholder, the
 * ImageLoader, or an already-loaded image drawn with Glide. The Context used by Glide is captured
 * when holders are created.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.listeners.CallClickListener;
import app.listeners.ImageLoader;
import app.nozzle.ProductViewHolder;
import valvotec.b2d.R;
import valvotec.model.Product;

public class CatalogAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    private List<Product> products;
    private CallClickListener listener;
    private ImageLoader imageLoader;
    private Context context;


    public CatalogAdapter(List<Product> products, CallClickListener listener, ImageLoader imageLoader) {
        this.products = products;
        this.listener = listener;
        this.imageLoader = imageLoader;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The constructor takes no Context, so it is taken from the parent here. RecyclerView
        // creates a holder before binding it, so the Glide call in onBindViewHolder always has
        // this value.
        context = viewGroup.getContext();
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.catalog_list_item, viewGroup, false);
        ProductViewHolder viewHolder = new ProductViewHolder(layout);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        final Product product = products.get(position);
        holder.productName.setText(product.getName());
        holder.productCode.setText("Ürün Kodu :" + product.getCode());
        // A null amount shows "Fiyat : -". Otherwise amount and currency are joined, for example
        // 150 and "TL" give "Fiyat : 150 TL". A null currency prints as "null".
        holder.productPrice.setText(
                "Fiyat : " +
                        (product.getAmount() == null ? "-" :
                                product.getAmount() +" "+ product.getCurrency())
        );
        // With no image id, the placeholder is shown. With an id but no loaded image, the
        // ImageLoader receives the image view, the id, the progress layout and the product. Once
        // an image is loaded, Glide draws it. The first and last cases reset visibility because a
        // recycled row may still show the progress layout; in the middle case the loader receives
        // the layout and visibility is not set here.
        if (product.getImageId() == null) {
            holder.productImage.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);
            holder.productImage.setImageResource(R.mipmap.valvotec);
        } else if (product.getImage() == null) {
            imageLoader.load(holder.productImage, product.getImageId(), holder.progressLayout, product);
        } else {
            holder.productImage.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);
            Glide.with(context).load(product.getImage()).into(holder.productImage);
        }


        // A fresh listener captures this row's product on every bind.
        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(product);
            }
        });
    }
}
