/*
 * Helpers for the Robolectric tests. They make bitmaps and image files, build activities, drain
 * the main looper, synthesise touches and drive the exit dialog. Every helper that causes UI work
 * calls idle() afterwards, so that work posted to the main thread has run before the caller
 * asserts. waitFor also sleeps between drains, which gives background threads time to post their
 * results.
 */
package ixrenex.autocutpaste.photocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests. */
public class T {

    /** A w x h picture of colour bg with a centred square of colour fg, half as wide and high. */
    public static Bitmap picture(int w, int h, int bg, int fg) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(bg);
        Paint p = new Paint();
        p.setColor(fg);
        // For w = 100 and h = 60, the square spans x 25..75 and y 15..45.
        c.drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, p);
        return b;
    }

    public static File write(Bitmap b, File f, Bitmap.CompressFormat format) throws Exception {
        // Creates missing parent folders, so a path in a new subfolder can be written. Returns f
        // so that the call can be used inline.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Quality 100 matters only for lossy formats such as JPEG; PNG ignores it.
        b.compress(format, 100, out);
        out.close();
        return f;
    }

    public static void idle() {
        // Runs every main-looper task that is due now, including those posted by clicks, layouts
        // and worker threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <A extends Activity> A start(Class<A> c) {
        // setup() takes the activity through create, start and resume and makes it visible.
        A a = Robolectric.buildActivity(c).setup().get();
        idle();
        return a;
    }

    /** The activity that from started next, which must be of class c, built and shown. */
    public static <A extends Activity> A follow(Activity from, Class<A> c) {
        // getNextStartedActivity consumes the intent, so a second call returns the one started
        // after it. It fails with an exception if nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails early with both class names when a different screen was opened.
        assertEquals(c.getName(), next.getComponent().getClassName());
        A a = Robolectric.buildActivity(c, next).setup().get();
        idle();
        return a;
    }

    public static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 300 times, 20 ms apart, which is about 6 seconds. It drains the looper on
        // each pass so that results posted back from other threads get applied.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Rechecks after the loop, so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, and meta state is 0. recycle() hands the
        // event back to the pool once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Down at the first point, a move through each next one, up at the last. */
    public static void stroke(View v, float... xy) {
        // xy holds x, y pairs. stroke(v, 40, 40) is a tap, and stroke(v, 40, 40, 90, 70) gives
        // down (40, 40), move (90, 70), up (90, 70).
        touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    /** Back shows the exit dialog: no stays, yes leaves. */
    public static void exitDialog(Activity a) {
        a.onBackPressed();
        idle();
        // Takes the newest dialog Robolectric has seen, which must be the one back just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.noexit).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        idle();
        // Back is pressed again after "no", and the newest dialog is fetched again, since this may
        // be a new instance.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesexit).performClick();
        idle();
        assertTrue(a.isFinishing());
    }
}
