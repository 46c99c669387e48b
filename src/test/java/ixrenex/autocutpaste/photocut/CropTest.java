/*
 * Exercises CropActivity's crop window, rotation and save paths, then CropImgActivity's free-hand
 * trace. Every test sets Glob.finalBitmap first, because both screens take their picture from it
 * and save writes the result back to it. When the device is offline, save goes straight to
 * CropImgActivity. When it is online, save offers a choice between manual and auto; the auto path
 * posts to the address held in the private field url. The auto test starts a local SegmentServer,
 * points url at it by reflection and checks the cut-out that reaches EraseActivity1, then stops
 * the server to check the failure path.
 */
package ixrenex.autocutpaste.photocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageView;

import ixrenex.autocutpaste.photocut.Act.CropActivity;
import ixrenex.autocutpaste.photocut.Act.EraseActivity1;
import ixrenex.autocutpaste.photocut.FreeHandCrop.CropImgActivity;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import segment.SegmentServer;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    private CropActivity open(int w, int h) {
        Glob.finalBitmap = T.picture(w, h, Color.WHITE, Color.BLUE);
        return T.start(CropActivity.class);
    }

    private static Bitmap crop(CropActivity a) {
        // 1000 x 1000 is only a size limit; these pictures are at most 200 px wide, so the result
        // has the crop window's own pixel size.
        return ((CropImageView) a.findViewById(R.id.crop_imageview)).getCroppedImage(1000, 1000);
    }

    @Test
    public void aspectRatiosShapeTheCropAndMarkTheChoice() {
        CropActivity a = open(200, 100);
        a.findViewById(R.id.crop11).performClick();
        // On a 200 x 100 picture, 1:1 fills the full height and gives 100 x 100.
        assertEquals(100, crop(a).getWidth());
        assertEquals(100, crop(a).getHeight());
        a.findViewById(R.id.crop169).performClick();
        // 16:9 at a height of 100 gives 100 × 16 / 9 ≈ 177.8, which rounds to 178 wide.
        assertEquals(178, crop(a).getWidth());
        assertEquals(100, crop(a).getHeight());
        int primary = a.getResources().getColor(R.color.colorPrimary);
        int light = a.getResources().getColor(R.color.lightblk);
        // Only the chosen ratio's label takes colorPrimary; the other five must return to
        // lightblk.
        for (int id : new int[]{R.id.txtfree, R.id.txtcrop11, R.id.txtcrop34, R.id.txtcrop43, R.id.txtcrop169, R.id.txtcrop916}) {
            assertEquals(id == R.id.txtcrop169 ? primary : light, ((TextView) a.findViewById(id)).getCurrentTextColor());
        }

        // Free: dragging the bottom right corner up gives the window's own shape.
        a.findViewById(R.id.free).performClick();
        CropImageView view = a.findViewById(R.id.crop_imageview);
        // The picture is fit-centred in the view, so scale is the smaller of the two ratios and
        // left and top are the margins around it.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        float left = (view.getWidth() - 200 * scale) / 2, top = (view.getHeight() - 100 * scale) / 2;
        // After 16:9 the centred window spans x = 11 to 189, since (200 − 178) / 2 = 11, and the
        // full height, so its bottom-right corner is at picture point (189, 100).
        float cornerX = left + (11 + 178) * scale, cornerY = top + 100 * scale;
        T.stroke(view, cornerX, cornerY, cornerX - 40 * scale, cornerY - 60 * scale);
        // Dragging that corner 40 left and 60 up leaves a window of 178 − 40 = 138 by 100 − 60 =
        // 40.
        assertEquals(138, crop(a).getWidth());
        assertEquals(40, crop(a).getHeight());
        assertEquals(primary, ((TextView) a.findViewById(R.id.txtfree)).getCurrentTextColor());
    }

    @Test
    public void rotateTurnsTheOriginalFurtherEachTap() {
        CropActivity a = open(200, 100);
        // The red marker is set after the screen has started, so the assertions also show that
        // btn_undo rotates the current Glob.finalBitmap rather than a copy taken at start.
        Glob.finalBitmap.setPixel(0, 0, Color.RED);
        a.findViewById(R.id.btn_undo).performClick();
        Bitmap once = crop(a);
        // One tap turns the picture 90° clockwise: 200 x 100 becomes 100 x 200, and the top-left
        // pixel moves to the top-right at (99, 0).
        assertEquals(100, once.getWidth());
        assertEquals(Color.RED, once.getPixel(99, 0));
        a.findViewById(R.id.btn_undo).performClick();
        Bitmap twice = crop(a);
        // A second tap gives 180° from the original, so the picture is 200 wide again with the red
        // pixel at the bottom-right, (199, 99).
        assertEquals(200, twice.getWidth());
        assertEquals(Color.RED, twice.getPixel(199, 99));
    }

    @Test
    public void saveOfflineCropsAndOpensFreeHand() {
        // With no active network info the screen treats itself as offline and skips the
        // manual/auto dialog.
        shadowOf((ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CropActivity a = open(800, 600);
        a.findViewById(R.id.btn_save).performClick();
        // The 800 x 600 picture comes back 500 wide with the same 4:3 shape, so its height is 600
        // × 500 / 800 = 375.
        assertEquals(500, Glob.finalBitmap.getWidth());
        assertEquals(375, Glob.finalBitmap.getHeight());
        T.follow(a, CropImgActivity.class);
    }

    @Test
    public void saveOnlineOffersManualOrAuto() {
        CropActivity a = open(200, 100);
        a.findViewById(R.id.btn_save).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The online save must show the choice dialog; manualbg then leads to the free-hand
        // screen.
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.manualbg).performClick();
        T.follow(a, CropImgActivity.class);
    }

    private static CropActivity auto(String url) throws Exception {
        CropActivity a = T.start(CropActivity.class);
        // url is private, so reflection sets it before the save click that uses it.
        Field field = CropActivity.class.getDeclaredField("url");
        field.setAccessible(true);
        field.set(a, url);
        a.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.autobg).performClick();
        return a;
    }

    @Test
    public void autoCutOutThroughTheEndpoint() throws Exception {
        HttpServer server = SegmentServer.start(0);
        // Port 0 lets the system choose a free port, which is then read back to build the URL.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/humanbodypp/v2/segment";
        try {
            Glob.finalBitmap = T.picture(120, 120, Color.WHITE, Color.rgb(0, 0, 160));
            CropActivity a = auto(url);
            T.waitFor(() -> a.isFinishing());
            T.follow(a, EraseActivity1.class);
            // The returned mask must make the white corner fully transparent while the centre
            // stays opaque and blue.
            assertEquals(0, Color.alpha(Glob.finalBitmap.getPixel(3, 3)));
            assertEquals(255, Color.alpha(Glob.finalBitmap.getPixel(60, 60)));
            assertTrue(Color.blue(Glob.finalBitmap.getPixel(60, 60)) > 120);
        } finally {
            server.stop(0);
        }
        // Nothing listens there now.
        Glob.finalBitmap = T.picture(120, 120, Color.WHITE, Color.BLUE);
        // After stop(0) nothing answers at the same URL, so the auto path must toast "Failed!",
        // keep the screen open and start nothing.
        CropActivity failed = auto(url);
        T.waitFor(() -> "Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void freeHandKeepsTheTracedInside() {
        Glob.finalBitmap = T.picture(100, 100, Color.WHITE, Color.BLUE);
        CropImgActivity a = T.start(CropImgActivity.class);
        View trace = ((ViewGroup) a.findViewById(R.id.trace_holder)).getChildAt(0);
        // The trace view shows the picture fit-centred, so the same scale and margins turn picture
        // points into touch points.
        float scale = Math.min(trace.getWidth(), trace.getHeight()) / 100f;
        float left = (trace.getWidth() - 100 * scale) / 2, top = (trace.getHeight() - 100 * scale) / 2;
        float[] square = {20, 20, 80, 20, 80, 80, 20, 80};
        for (int i = 0; i < square.length; i += 2) {
            // The first point is sent as ACTION_DOWN and the rest as ACTION_MOVE, tracing the
            // square from (20, 20) to (80, 80); no ACTION_UP is sent.
            T.touch(trace, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    left + square[i] * scale, top + square[i + 1] * scale);
        }
        a.findViewById(R.id.btn_trace_done).performClick();
        // Inside the trace the picture is kept, both the blue centre and the white at (23, 50);
        // outside it the pixels become 0, fully transparent.
        assertEquals(Color.BLUE, Glob.finalBitmap.getPixel(50, 50));
        assertEquals(Color.WHITE, Glob.finalBitmap.getPixel(23, 50));
        assertEquals(0, Glob.finalBitmap.getPixel(10, 50));
        assertEquals(0, Glob.finalBitmap.getPixel(90, 90));
        T.follow(a, EraseActivity1.class);

        // Reset drops the trace, and done without one keeps the picture whole.
        Glob.finalBitmap = T.picture(100, 100, Color.WHITE, Color.BLUE);
        CropImgActivity whole = T.start(CropImgActivity.class);
        trace = ((ViewGroup) whole.findViewById(R.id.trace_holder)).getChildAt(0);
        // The triangle is drawn with the same mapping; after reset, pixel (10, 50), which lies
        // outside both traces, must still be white.
        T.stroke(trace, left + 20 * scale, top + 20 * scale, left + 80 * scale, top + 20 * scale, left + 50 * scale, top + 80 * scale);
        whole.findViewById(R.id.btn_trace_reset).performClick();
        whole.findViewById(R.id.btn_trace_done).performClick();
        assertEquals(Color.WHITE, Glob.finalBitmap.getPixel(10, 50));
    }

    @Test
    public void backAsksFirstButTheOnScreenBackLeaves() {
        T.exitDialog(open(100, 100));
        CropActivity a = open(100, 100);
        // The on-screen back view must finish the screen at once.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
