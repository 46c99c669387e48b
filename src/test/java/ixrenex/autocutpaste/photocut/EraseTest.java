/*
 * Checks EraseActivity1's manual, auto, restore, undo/redo and pan/zoom modes, on a screen opened
 * the way the free-hand cut-out opens it. Touch points come from picture coordinates through the
 * drawing layer's fit-centred scale and margins, then move down by OFFSET, because an edit lands
 * that far above the finger. Each test ends with done, which opens FeatherActivity and leaves the
 * edited bitmap in Glob.finalBitmap. The pixel checks scale picture coordinates to that bitmap by
 * s = width / 100.
 */
package ixrenex.autocutpaste.photocut;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ixrenex.autocutpaste.photocut.Act.EraseActivity1;
import ixrenex.autocutpaste.photocut.Act.FeatherActivity;
import ixrenex.autocutpaste.photocut.FreeHandCrop.CropImgActivity;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraseTest {

    /**
     * Screen distance between the finger and the point edited; touches are placed this far below
     * their target so the edit lands on it.
     */
    private static final int OFFSET = 200;
    private EraseActivity1 a;
    private View dv;
    private float scale, left, top;

    /** EraseActivity1 as the free-hand cut-out opens it, with a 100 x 100 white picture and a blue middle. */
    private void open() {
        Glob.finalBitmap = T.picture(100, 100, Color.WHITE, Color.BLUE);
        CropImgActivity crop = T.start(CropImgActivity.class);
        crop.findViewById(R.id.btn_trace_done).performClick();
        a = T.follow(crop, EraseActivity1.class);
        ViewGroup mainRel = a.findViewById(R.id.main_rel);
        // Child 1 of main_rel is the layer that takes erase touches, and the scale and margins
        // assume it shows the 100 x 100 picture fit-centred.
        dv = mainRel.getChildAt(1);
        scale = Math.min(dv.getWidth(), dv.getHeight()) / 100f;
        left = (dv.getWidth() - 100 * scale) / 2;
        top = (dv.getHeight() - 100 * scale) / 2;
    }

    /** A stroke across the picture at height y (in the 100 x 100 picture), from x0 to x1. */
    private void stroke(float x0, float x1, float y) {
        // Only y is shifted by OFFSET; x is the target itself.
        T.stroke(dv, left + x0 * scale, top + y * scale + OFFSET, left + x1 * scale, top + y * scale + OFFSET);
    }

    private Bitmap done() {
        a.findViewById(R.id.iv_done).performClick();
        T.follow(a, FeatherActivity.class);
        return Glob.finalBitmap;
    }

    private void waitAndIdle() throws Exception {
        // Undo and redo do not complete at once, so the test sleeps in real time before draining
        // the main looper.
        Thread.sleep(700);
        T.idle();
    }

    @Test
    public void manualEraseClearsAlongTheStrokeAtTheOffsetPoint() {
        open();
        a.findViewById(R.id.iv_Manual).performClick();
        stroke(10, 90, 50);
        Bitmap edited = done();
        // s maps picture coordinates onto the saved bitmap; for a 200-wide result it is 2.
        int s = edited.getWidth() / 100;
        assertEquals(0, Color.alpha(edited.getPixel(50 * s, 50 * s)));
        assertEquals(0, Color.alpha(edited.getPixel(15 * s, 50 * s)));
        // (50, 30) lies 20 above the stroke and stays blue, so the brush reaches less far than
        // that; the white near the top edge is untouched.
        assertEquals(Color.BLUE, edited.getPixel(50 * s, 30 * s));
        assertEquals(Color.WHITE, edited.getPixel(50 * s, 5 * s));
    }

    @Test
    public void autoEraseClearsTheTouchedColourOnly() {
        open();
        a.findViewById(R.id.iv_Auto).performClick();
        // A single touch at (5, 5) on the white border selects white, so white far away at (95,
        // 60) is cleared too while the blue stays.
        T.stroke(dv, left + 5 * scale, top + 5 * scale + OFFSET);
        Bitmap edited = done();
        int s = edited.getWidth() / 100;
        assertEquals(0, Color.alpha(edited.getPixel(2 * s, 2 * s)));
        assertEquals(0, Color.alpha(edited.getPixel(95 * s, 60 * s)));
        assertEquals(Color.BLUE, edited.getPixel(50 * s, 50 * s));
    }

    @Test
    public void restoreBringsBackTheOriginal() {
        open();
        a.findViewById(R.id.iv_Manual).performClick();
        stroke(10, 90, 50);
        a.findViewById(R.id.iv_Restore).performClick();
        // Restoring over 40 to 60 brings back the original blue in the middle, while 15 stays
        // erased.
        stroke(40, 60, 50);
        Bitmap edited = done();
        int s = edited.getWidth() / 100;
        assertEquals(Color.BLUE, edited.getPixel(50 * s, 50 * s));
        assertEquals(0, Color.alpha(edited.getPixel(15 * s, 50 * s)));
    }

    @Test
    public void undoAndRedoWalkTheSteps() throws Exception {
        open();
        a.findViewById(R.id.iv_Manual).performClick();
        stroke(10, 90, 50);
        a.findViewById(R.id.iv_undo).performClick();
        waitAndIdle();
        a.findViewById(R.id.iv_redo).performClick();
        waitAndIdle();
        // Undo, redo and undo end one step back with the stroke gone; the later redo, pressed
        // after done, reapplies it on the same screen.
        a.findViewById(R.id.iv_undo).performClick();
        waitAndIdle();
        Bitmap edited = done();
        int s = edited.getWidth() / 100;
        assertEquals(Color.BLUE, edited.getPixel(50 * s, 50 * s));
        assertEquals(Color.WHITE, edited.getPixel(15 * s, 50 * s));
        a.findViewById(R.id.iv_redo).performClick();
        waitAndIdle();
        assertEquals(0, Color.alpha(done().getPixel(50 * s, 50 * s)));
    }

    @Test
    public void panAndZoomMoveTheLayersAndEditNothing() {
        open();
        View mainRel = a.findViewById(R.id.main_rel);
        // A one-finger drag before any tool is chosen moves the whole main_rel by the drag, 30
        // across and 20 down.
        T.stroke(mainRel, 100, 100, 130, 120);
        assertEquals(30f, mainRel.getTranslationX(), 0.5f);
        assertEquals(20f, mainRel.getTranslationY(), 0.5f);
        a.findViewById(R.id.iv_Manual).performClick();
        // Zoom is chosen after Manual, so the pinch below must scale the layers rather than erase,
        // as the alpha loop confirms.
        a.findViewById(R.id.iv_Zoom).performClick();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        T.touch(mainRel, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at pointer index 1, 100 px from the first; moving it to 200
        // px doubles the span, so the scale should reach 2.
        mainRel.dispatchTouchEvent(twoFingers(ids, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        mainRel.dispatchTouchEvent(twoFingers(ids, MotionEvent.ACTION_MOVE, 200));
        assertEquals(2f, mainRel.getScaleX(), 0.05f);
        Bitmap edited = done();
        int[] pixels = new int[edited.getWidth() * edited.getHeight()];
        edited.getPixels(pixels, 0, edited.getWidth(), 0, 0, edited.getWidth(), edited.getHeight());
        // Every pixel must remain fully opaque, which shows that no part of the pan or the pinch
        // reached the eraser.
        for (int pixel : pixels) {
            assertEquals(255, Color.alpha(pixel));
        }
    }

    /** Fingers at (100, 100) and (100 + apart, 100). */
    private static MotionEvent twoFingers(MotionEvent.PointerProperties[] ids, int action, float apart) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = 100;
        at[1].x = 100 + apart;
        at[1].y = 100;
        // The arguments after the coordinates are meta state, button state, x and y precision of
        // 1, device id, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backAsksFirst() {
        open();
        T.exitDialog(a);
    }
}
