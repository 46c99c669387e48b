/*
 * Keeps the previous event's pointer positions and count between calls. On each move, it applies
 * the change since then to the view's translation, scale and rotation properties. Only these
 * properties change, never the layout, so adding getLeft and getTop gives stable parent
 * coordinates. A change in finger count restarts the comparison rather than mixing one- and
 * two-finger positions.
 */
package ixrenex.autocutpaste.photocut.Util;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is set on with one finger; with two it pinch-scales (and, when enabled,
 * rotates) it and drags it by the fingers' midpoint. The gesture is worked out in the parent's
 * coordinates, which do not change as the view moves.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private boolean rotationEnabled = false;
    /**
     * These bounds apply to the view's absolute scale, not to each pinch step.
     */
    private float minScale = 0.5f;
    private float maxScale = 10.0f;
    private float[] last;
    private int lastCount;

    public MultiTouchListener enableRotation(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    public MultiTouchListener setMinScale(float scale) {
        minScale = scale;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Dropping the previous positions lets the next touch start fresh, without a jump.
            last = null;
            return true;
        }
        // The lifting finger is still in a POINTER_UP event, so the gesture starts again from the
        // next move.
        float[] now = action == MotionEvent.ACTION_POINTER_UP ? null : toParent(view, event);
        // Only a move with the same finger count as the last event is applied. After a finger goes
        // down, the positions are just recorded.
        if (action == MotionEvent.ACTION_MOVE && last != null && lastCount == event.getPointerCount()) {
            if (now.length == 2) {
                view.setTranslationX(view.getTranslationX() + now[0] - last[0]);
                view.setTranslationY(view.getTranslationY() + now[1] - last[1]);
            } else {
                float midX = (now[0] + now[2]) / 2, midY = (now[1] + now[3]) / 2;
                float lastMidX = (last[0] + last[2]) / 2, lastMidY = (last[1] + last[3]) / 2;
                // Example: fingers moving from 100 to 150 pixels apart take scale 1.0 to 1.5,
                // which is then clamped to the limits.
                float scale = view.getScaleX() * distance(now) / distance(last);
                scale = Math.max(minScale, Math.min(maxScale, scale));
                view.setScaleX(scale);
                view.setScaleY(scale);
                if (rotationEnabled) {
                    // Adds the change in the angle of the line between the two fingers.
                    view.setRotation(view.getRotation() + angle(now) - angle(last));
                }
                // Moving by the midpoint lets both fingers drag the view while pinching.
                view.setTranslationX(view.getTranslationX() + midX - lastMidX);
                view.setTranslationY(view.getTranslationY() + midY - lastMidY);
            }
        }
        last = now;
        lastCount = event.getPointerCount();
        return true;
    }

    /**
     * The first one or two pointers in the parent's coordinates: x0, y0 (, x1, y1).
     */
    private static float[] toParent(View view, MotionEvent event) {
        float[] points = new float[Math.min(2, event.getPointerCount()) * 2];
        for (int i = 0; i < points.length / 2; i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        Matrix matrix = view.getMatrix();
        // getMatrix holds the view's own translation, scale and rotation, so this turns local
        // touch points into positions relative to its layout corner.
        matrix.mapPoints(points);
        for (int i = 0; i < points.length; i += 2) {
            points[i] += view.getLeft();
            points[i + 1] += view.getTop();
        }
        return points;
    }

    private static float distance(float[] p) {
        // At least 1, so fingers at the same spot don't cause a division by zero.
        return Math.max(1f, (float) Math.hypot(p[2] - p[0], p[3] - p[1]));
    }

    private static float angle(float[] p) {
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
