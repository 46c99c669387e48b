/*
 * Stateless bitmap helpers used by the editing screens. Sizes are worked out from the source's own
 * dimensions, and every result except the tiled fill keeps the source's aspect ratio.
 */
package ixrenex.autocutpaste.photocut.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        // Example: 24dp at density 2.75 is 66 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A width by height bitmap covered by repeats of the drawable resId, starting at the top left.
     */
    public static Bitmap getTiledBitmap(Context context, int resId, int width, int height) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap tiled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // REPEAT on both axes fills the whole area. The tile is decoded again on every call.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(tiled).drawRect(0, 0, width, height, paint);
        return tiled;
    }

    /**
     * The bitmap scaled, up or down, to the largest size that fits inside width by height with its
     * own aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Example: 1000x500 into 300x300 takes scale 0.3 and gives 300x150.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Each side is at least 1 pixel, since createScaledBitmap rejects zero sizes.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes the picture at uri, sampled down by powers of two and then scaled so that it is no
     * wider than maxWidth (no limit when maxWidth is not positive). Null when it can't be read.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxWidth) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            // This reads bounds only. The stream is used up, so a second one is opened for the
            // real decode.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Example: a picture 4000 pixels wide with maxWidth 1080 stops at sample 2, decoding
            // about 2000 wide before the final scale.
            while (maxWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap != null && maxWidth > 0 && bitmap.getWidth() > maxWidth) {
                // Height keeps the ratio using integer arithmetic: 2000x1500 becomes 1080x810.
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
                        Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap trimmed to the bounding box of its pixels that are not fully transparent. A fully
     * transparent bitmap comes back as it is.
     */
    public static Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int[] pixels = new int[width * height];
        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Starting beyond the edges means the first visible pixel sets all four bounds. If maxX is
        // still -1, no visible pixel was found.
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The unsigned shift leaves the alpha byte, from 0 to 255.
                if ((pixels[y * width + x] >>> 24) != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return sourceBitmap;
        }
        // Example: visible pixels from x 10 to 19 and y 5 to 7 give a 10x3 bitmap starting at (10,
        // 5).
        return Bitmap.createBitmap(sourceBitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }
}
