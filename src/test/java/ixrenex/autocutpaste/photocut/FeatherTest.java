/*
 * Checks FeatherActivity, which softens the edge of the cut-out from Glob.finalBitmap by the seek
 * bar's amount, steps the preview's backing tile and hands the result on to BackgroundActivity.
 * The feather is applied when tracking stops, so the helper sets the progress and then calls
 * onStopTrackingTouch itself.
 */
package ixrenex.autocutpaste.photocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import ixrenex.autocutpaste.photocut.Act.BackgroundActivity;
import ixrenex.autocutpaste.photocut.Act.FeatherActivity;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatherTest {

    private static FeatherActivity open() {
        Glob.finalBitmap = T.picture(100, 100, Color.TRANSPARENT, Color.BLUE);
        return T.start(FeatherActivity.class);
    }

    private static Bitmap shown(FeatherActivity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void feather(FeatherActivity a, int progress) {
        SeekBar bar = a.findViewById(R.id.seekbar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void featherFadesTheEdgeAndZeroUndoesIt() {
        FeatherActivity a = open();
        Bitmap cutOut = Glob.finalBitmap;
        feather(a, 10);
        Bitmap soft = shown(a, R.id.main_img);
        // The pixel at (27, 50) must be more transparent than the centre, which stays pure blue.
        assertTrue(Color.alpha(soft.getPixel(27, 50)) < Color.alpha(soft.getPixel(50, 50)));
        assertEquals(Color.BLUE, soft.getPixel(50, 50));
        feather(a, 0);
        // Progress 0 gives back the very same bitmap object, not a new one, and done passes that
        // object on unchanged.
        assertSame(cutOut, shown(a, R.id.main_img));
        a.findViewById(R.id.menu_done).performClick();
        assertSame(cutOut, Glob.finalBitmap);
    }

    @Test
    public void backgroundTileStepsThroughFive() {
        FeatherActivity a = open();
        // The tile starts at this value, and each tap moves it one step; five taps bring it back
        // to where it started.
        assertEquals(0xFFCCCCCC, shown(a, R.id.tbg_img).getPixel(0, 0));
        int[] tiles = {Color.BLACK, 0xFF2E7D32, 0xFF808080, Color.WHITE, 0xFFCCCCCC};
        for (int tile : tiles) {
            a.findViewById(R.id.imgbgtransparent).performClick();
            assertEquals(tile, shown(a, R.id.tbg_img).getPixel(20, 20));
        }
    }

    @Test
    public void doneHandsOnTheFeatheredPicture() {
        FeatherActivity a = open();
        feather(a, 10);
        a.findViewById(R.id.menu_done).performClick();
        // Done must store the feathered picture in Glob.finalBitmap, with the centre still opaque
        // and the edge partly transparent.
        assertEquals(255, Color.alpha(Glob.finalBitmap.getPixel(50, 50)));
        assertTrue(Color.alpha(Glob.finalBitmap.getPixel(27, 50)) < 255);
        T.follow(a, BackgroundActivity.class);
    }

    @Test
    public void backAsksFirst() {
        T.exitDialog(open());
    }
}
