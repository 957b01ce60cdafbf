package app.image.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.image.engine.Resource;
import app.image.load.Options;
import app.image.resource.BitmapDrawableResource;
import app.image.util.Preconditions;

/**
 * Wraps a Bitmap resource as a BitmapDrawable resource built with the given Resources.
 */
public class BitmapDrawableTranscoder implements Transcoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources is rejected at construction instead of at the first transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // The options are not used.
        return BitmapDrawableResource.obtain(resources, toTranscode);
    }
}
