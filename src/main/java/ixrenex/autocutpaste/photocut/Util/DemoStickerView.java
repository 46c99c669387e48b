/*
 * Wraps any view as a movable sticker with a white border and a round red X. Touches on the frame
 * go to a MultiTouchListener that changes the frame's translation, scale and rotation, so the
 * border and handle move with the content. Hiding the control items removes the border and the X
 * without changing the layout.
 */
package ixrenex.autocutpaste.photocut.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Frame of a sticker on the composition: its main view with the control items, a border and a
 * remove handle at the top left that takes the sticker off. The sticker is dragged, scaled and
 * rotated by touch; every touch first tells the OnTouchSticker.
 */
public class DemoStickerView extends FrameLayout {

    public interface OnTouchSticker {
        void onTouchedSticker();
    }

    private final View mainView;
    private final Paint border = new Paint();
    private boolean controlItemsHidden = false;
    private final TextView remove;
    private final OnTouchSticker onTouchSticker;
    /**
     * Stickers may shrink to a fifth of their size, instead of the listener's default lower limit
     * of half.
     */
    private final MultiTouchListener multiTouchListener = new MultiTouchListener().enableRotation(true).setMinScale(0.2f);

    protected DemoStickerView(Context context, OnTouchSticker onTouchSticker, View mainView) {
        super(context);
        this.onTouchSticker = onTouchSticker;
        this.mainView = mainView;
        int handle = ImageUtils.dpToPx(context, 24);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half-handle margins put the handle's centre on the main view's corner. With 24dp, the
        // handle spans 0 to 24dp and the view starts at 12dp.
        params.setMargins(handle / 2, handle / 2, handle / 2, handle / 2);
        addView(mainView, params);

        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(ImageUtils.dpToPx(context, 2));
        border.setColor(Color.WHITE);

        remove = new TextView(context);
        remove.setText("X");
        remove.setTextColor(Color.WHITE);
        remove.setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        remove.setBackground(dot);
        // Removes the whole frame from whatever parent it was added to.
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(DemoStickerView.this);
            }
        });
        // Added last, so it draws over the main view and receives touches there first. As a
        // clickable child, it takes taps on the X before the frame's own handler sees them.
        addView(remove, new LayoutParams(handle, handle, Gravity.TOP | Gravity.LEFT));
    }

    protected View getMainView() {
        return mainView;
    }

    public void setControlItemsHidden(boolean hidden) {
        controlItemsHidden = hidden;
        // INVISIBLE rather than GONE keeps the layout the same, so the sticker does not shift.
        remove.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children, over the main view's edge, in the frame's own
        // coordinates.
        super.dispatchDraw(canvas);
        if (!controlItemsHidden) {
            canvas.drawRect(mainView.getLeft(), mainView.getTop(), mainView.getRight(), mainView.getBottom(), border);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onTouchSticker != null) {
            onTouchSticker.onTouchedSticker();
        }
        multiTouchListener.onTouch(this, event);
        // Lets a tap through to the click listener.
        super.onTouchEvent(event);
        // Always returns true so the frame keeps receiving the rest of the gesture.
        return true;
    }
}
