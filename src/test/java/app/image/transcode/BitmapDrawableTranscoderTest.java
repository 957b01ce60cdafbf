/*
 * Runs under Robolectric so that Bitmap and Resources work off the device. Checks that the
 * transcoder wraps a bitmap resource in a BitmapDrawable resource holding the very same bitmap,
 * and that the transcoder cannot be built without resources.
 */
package app.image.transcode;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapDrawableTranscoderTest {

    @Test
    public void wrapsTheBitmapAsADrawableAndRefusesNullResources() {
        // A 4x3 bitmap is enough, since only its identity is checked.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        BitmapDrawableTranscoder transcoder =
                new BitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources());

        // BitmapPoolAdapter keeps no pool, so the resource holds just this bitmap.
        Resource<BitmapDrawable> drawable =
                transcoder.transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), new Options());

        assertSame(BitmapDrawable.class, drawable.getResourceClass());
        assertSame(bitmap, drawable.get().getBitmap());
        // The null check happens in the constructor, not on the first transcode.
        assertThrows(NullPointerException.class, () -> new BitmapDrawableTranscoder(null));
    }
}
