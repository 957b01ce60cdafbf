package app.listeners;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import valvotec.model.Product;

/**
 * Loads the image with the given id into the view; loadingLayout and product may be null.
 */
public interface ImageLoader {
    void load(ImageView imageView, String imageId, RelativeLayout loadingLayout, Product product);
}
