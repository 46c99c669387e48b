/*
 * Checks the picture helpers that the screens rely on: picking a decode sample size, reading a
 * file resampled to a width, and trimming a bitmap to its opaque box.
 */
package ixrenex.autocutpaste.photocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import ixrenex.autocutpaste.photocut.Util.ImageLoadingUtils;
import ixrenex.autocutpaste.photocut.Util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The picture rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void sampleSizeKeepsTheDecodeAtLeastTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 800;
        // For a 1000 x 800 source and a 250 x 150 request, the halves are 500 and 400; the sample
        // doubles while both halves divided by it stay at least the request, so 2 passes (250 ≥
        // 250), 4 fails and the result is 4.
        assertEquals(4, ImageLoadingUtils.calculateInSampleSize(options, 250, 150));
        // A width of 251 already fails at 2, since 500 / 2 = 250 < 251, so the result stays 2.
        assertEquals(2, ImageLoadingUtils.calculateInSampleSize(options, 251, 150));
        // A request wider than the source never lets the loop run, so the sample stays 1.
        assertEquals(1, ImageLoadingUtils.calculateInSampleSize(options, 2000, 10));
    }

    @Test
    public void resampleIsNoWiderThanAskedAndUnreadableIsNull() throws Exception {
        File file = T.write(T.picture(900, 300, Color.WHITE, Color.RED),
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png"), Bitmap.CompressFormat.PNG);
        Bitmap read = ImageUtils.getResampleImageBitmap(Uri.fromFile(file), RuntimeEnvironment.getApplication(), 200);
        // 900 x 300 read at width 200 keeps its 3:1 shape: 300 × 200 / 900 ≈ 66.7, truncated to
        // 66.
        assertEquals(200, read.getWidth());
        assertEquals(66, read.getHeight());
        // A file that does not exist gives null rather than an exception.
        assertNull(ImageUtils.getResampleImageBitmap(Uri.fromFile(new File(file.getParent(), "none.png")),
                RuntimeEnvironment.getApplication(), 200));
    }

    @Test
    public void trimKeepsTheOpaqueBoxAndLeavesAnEmptyPicture() {
        Bitmap cut = T.picture(40, 20, Color.TRANSPARENT, Color.BLUE);
        Bitmap trimmed = ImageUtils.CropBitmapTransparency(cut);
        // Only the opaque box is kept: 20 x 10 out of 40 x 20.
        assertEquals(20, trimmed.getWidth());
        assertEquals(10, trimmed.getHeight());
        Bitmap empty = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // A bitmap with no opaque pixel has no box to keep, so the same object comes back.
        assertSame(empty, ImageUtils.CropBitmapTransparency(empty));
    }
}
