/*
 * Keeps three kinds of bitmap: an untouched copy of the source that feeds the restore brush, a
 * working copy that every edit draws on, and full snapshots for undo and redo. Touches are mapped
 * to bitmap pixels with the same scale and centring that onDraw uses, so an edit lands under the
 * marker. setImageBitmap must come first; until then nothing is drawn and touches are refused.
 */
package ixrenex.autocutpaste.photocut.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted and centred in the view and, while touch clearing is enabled, edits a
 * working copy of it by touch. MODE 0 is pan/zoom (touches pass through to the parent), 1 erases
 * a circle of the radius along the finger, 2 erases on a tap the connected pixels within the
 * threshold of the touched colour, 4 paints the original pixels back along the finger, and 5 is a
 * passive layer that only draws. The edited point stands offset pixels above the finger. Each
 * stroke or tap is one step for undoChange and redoChange.
 */
public class DrawingView extends View {

    /**
     * Never edited after setImageBitmap, so MODE 4 paints back the picture as it first came in.
     */
    private Bitmap original;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private int MODE = 0;
    private boolean touchClear = false;
    /**
     * Radius and offset are in view pixels and are converted with the scale before editing.
     */
    private int radius = 28;
    private int offset = 200;
    /**
     * The largest allowed difference per colour channel, on the 0 to 255 scale, used by MODE 2.
     */
    private int threshold = 30;
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY, fingerX, fingerY;
    private boolean touching = false;

    public DrawingView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // SRC with the original as shader replaces pixels with the original's pixels at the same
        // bitmap coordinates, alpha included, because bitmapCanvas has no transform.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3);
        markerPaint.setColor(Color.RED);
    }

    public void setImageBitmap(Bitmap source) {
        original = source.copy(Bitmap.Config.ARGB_8888, false);
        setWorking(source.copy(Bitmap.Config.ARGB_8888, true));
        restorePaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // History from an earlier picture is dropped, since its snapshots would not match the new
        // one.
        undoSteps.clear();
        redoSteps.clear();
        invalidate();
    }

    private void setWorking(Bitmap working) {
        bitmap = working;
        bitmapCanvas = new Canvas(bitmap);
    }

    public void enableTouchClear(boolean enabled) {
        touchClear = enabled;
    }

    public void setMODE(int mode) {
        MODE = mode;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * The edited picture at the bitmap's own size.
     */
    public Bitmap getFinalBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void undoChange() {
        step(undoSteps, redoSteps);
    }

    public void redoChange() {
        step(redoSteps, undoSteps);
    }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current state goes onto the other list first, so undo followed by redo returns to
        // it. Example: an undo list [A, B] with C showing leaves [A], shows B and puts C on the
        // redo list.
        to.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        setWorking(from.remove(from.size() - 1).copy(Bitmap.Config.ARGB_8888, true));
        invalidate();
    }

    private void saveStep() {
        // Taken before the change, so the snapshot is the state this step undoes to. Any new step
        // drops the redo list.
        undoSteps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        redoSteps.clear();
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float left() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float top() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(left(), top());
        // Translating then scaling maps bitmap point (bx, by) to (left + bx*scale, top +
        // by*scale); onTouchEvent inverts this.
        canvas.scale(scale(), scale());
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        if (touching) {
            // Shows the point that is edited, above the finger.
            canvas.drawCircle(fingerX, fingerY - offset, radius, markerPaint);
            canvas.drawLine(fingerX, fingerY, fingerX, fingerY - offset + radius, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false, in other modes or when clearing is off, lets the parent take the
        // gesture, and no marker is shown.
        if (!touchClear || bitmap == null || (MODE != 1 && MODE != 2 && MODE != 4)) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        float x = (fingerX - left()) / scale();
        // The offset is taken off in view pixels before scaling. Example: finger y 900, offset
        // 200, top 100 and scale 0.5 give bitmap y (900 - 200 - 100) / 0.5 = 1200.
        float y = (fingerY - offset - top()) / scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (MODE != 2) {
                    // One snapshot taken at touch-down makes the whole stroke a single undo step.
                    // The segment from the point to itself marks a tap that never moves.
                    saveStep();
                    stroke(x, y, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (MODE != 2) {
                    // Joining the previous point to this one leaves no gaps when the finger moves
                    // fast.
                    stroke(lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (MODE == 2) {
                    // The fill runs on lift, at the lift position, so the user can steer the
                    // marker before it acts.
                    autoErase((int) x, (int) y);
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Clears (manual) or paints the original back (restore) along a segment, radius wide on each
     * side, in bitmap pixels.
     */
    private void stroke(float x0, float y0, float x1, float y1) {
        Paint paint = MODE == 4 ? restorePaint : erasePaint;
        // Example: radius 28 at scale 0.5 is 56 bitmap pixels, so the edit matches the 28-pixel
        // marker on screen.
        float r = radius / scale();
        // Style is set on every call because both steps share the paint: a stroke 2r wide for the
        // segment, then a filled circle at its end.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * r);
        bitmapCanvas.drawLine(x0, y0, x1, y1, paint);
        paint.setStyle(Paint.Style.FILL);
        bitmapCanvas.drawCircle(x1, y1, r, paint);
    }

    /**
     * Flood fill from (x, y): clears every pixel joined to it whose red, green and blue each lie
     * within the threshold of the touched pixel's. Transparent pixels bound the fill.
     */
    private void autoErase(int x, int y) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        // Tapping an already transparent pixel does nothing and adds no undo step.
        if (Color.alpha(seed) == 0) {
            return;
        }
        saveStep();
        // w*h entries are enough, because each pixel is cleared as it is queued, and cleared
        // pixels are never queued again.
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        queue[tail++] = y * w + x;
        pixels[y * w + x] = 0;
        while (head < tail) {
            int p = queue[head++];
            int px = p % w, py = p / w;
            // Only left, right, up and down neighbours are used, with -1 for any past an edge, so
            // diagonal contact does not carry the fill.
            int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
            for (int n : next) {
                // Each pixel is compared with the seed, not with its neighbour, so a slow gradient
                // stops once it drifts past the threshold.
                if (n >= 0 && Color.alpha(pixels[n]) != 0 && near(pixels[n], seed)) {
                    pixels[n] = 0;
                    queue[tail++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private boolean near(int color, int seed) {
        // Alpha is ignored. Example: threshold 30 and seed (200, 100, 50) accept (225, 80, 50) but
        // not (235, 100, 50).
        return Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }
}
