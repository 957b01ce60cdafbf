/*
 * Rotates a bitmap decoded from an image file so it stands upright, going by the file's EXIF
 * orientation tag. When no rotation is needed, or the file's tag cannot be read, the same bitmap
 * object comes back untouched.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

    /** Turns the bitmap decoded from the file at path upright, as the file's EXIF orientation says. */
    public static Bitmap correctOrientation(String path, Bitmap bitmap) {
        int degrees;
        try {
            // A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed orientations also
            // fall to default, so only the three pure rotations are applied.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A new bitmap is made from the full source and the rotation matrix. For 90 or 270 degrees
        // its width and height swap, e.g. 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
