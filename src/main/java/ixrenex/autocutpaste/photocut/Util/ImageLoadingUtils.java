/*
 * Picks a downsampling factor for BitmapFactory from the bounds read with inJustDecodeBounds.
 */
package ixrenex.autocutpaste.photocut.Util;

import android.graphics.BitmapFactory;

public class ImageLoadingUtils {

    /**
     * The largest power of two that, as inSampleSize, still decodes the picture in options
     * (outWidth by outHeight) to at least reqWidth by reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: 4000x3000 with 300x300 doubles up to 8, since at 16 the width 250 would fall
        // short; it then decodes to 500x375.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
