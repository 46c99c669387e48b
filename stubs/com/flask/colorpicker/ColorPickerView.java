// Stand-in for the colour picker library, which no registry here serves: a colour wheel of
// density rings of dots, the hue going round and the saturation growing outwards; a touch selects
// the colour of the dot under it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /** Only the flower wheel is drawn. */
    public enum WHEEL_TYPE {FLOWER}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(260 * getResources().getDisplayMetrics().density);
        size = Math.min(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float ringStep() {
        return Math.min(getWidth(), getHeight()) / 2f / (density + 0.5f);
    }

    /** The colour of the dot at ring (0 the white centre) and angle in degrees. */
    private int colorAt(int ring, float angle) {
        return Color.HSVToColor(new float[]{(angle + 360) % 360, ring / (float) density, 1f});
    }

    private int dotsIn(int ring) {
        return ring == 0 ? 1 : ring * 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = ringStep(), cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int ring = 0; ring <= density; ring++) {
            for (int i = 0; i < dotsIn(ring); i++) {
                float angle = 360f * i / dotsIn(ring);
                paint.setColor(colorAt(ring, angle));
                float dot = step * (0.3f + 0.2f * ring / density);
                canvas.drawCircle(cx + ring * step * (float) Math.cos(Math.toRadians(angle)),
                        cy + ring * step * (float) Math.sin(Math.toRadians(angle)), dot, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawRect(0, 0, step, step, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        int ring = Math.min(density, Math.round((float) Math.hypot(dx, dy) / ringStep()));
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        int dots = dotsIn(ring);
        float dotAngle = 360f * Math.round((angle + 360) % 360 * dots / 360f) / dots;
        selectedColor = colorAt(ring, dotAngle);
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        invalidate();
        return true;
    }
}
