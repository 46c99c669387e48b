// Stand-in for the image cropper library, which no registry here serves: only the members that
// CropActivity calls. Shows a bitmap with a crop window that is dragged inside and resized from its
// corners, keeping a fixed ratio when one is set; getCroppedImage returns the pixels under it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {

    private Bitmap bitmap;
    /** The crop window, in bitmap pixels. */
    private final RectF window = new RectF();
    private boolean fixedAspectRatio = false;
    private int aspectX = 1, aspectY = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragCorner = -1;
    private boolean dragWindow = false;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    /** Decodes the picture off the main thread, then shows it. */
    public void setImageUriAsync(final Uri uri) {
        // Decodes at full size on a plain thread, without the sampling-down and EXIF rotation the
        // cropper library applies. A failure only prints a stack trace, where the library reports
        // errors to its set-image-complete listener.
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    final Bitmap decoded = BitmapFactory.decodeStream(in);
                    in.close();
                    post(new Runnable() {
                        public void run() {
                            if (decoded != null) {
                                setImageBitmap(decoded);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Free keeps the window as it is; fixed fits it to the ratio. */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetWindow();
        }
    }

    public void clearAspectRatio() {
        fixedAspectRatio = false;
        aspectX = 1;
        aspectY = 1;
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        fixedAspectRatio = true;
        resetWindow();
    }

    /** The pixels under the window, scaled down to fit inside reqWidth by reqHeight when larger. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        // With no bitmap set this throws, whereas the library's getCroppedImage returns null.
        int left = Math.round(window.left), top = Math.round(window.top);
        Bitmap crop = Bitmap.createBitmap(bitmap, left, top,
                Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(window.width()))),
                Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(window.height()))));
        float scale = Math.min(1f, Math.min(reqWidth / (float) crop.getWidth(), reqHeight / (float) crop.getHeight()));
        if (scale < 1f) {
            crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(crop.getWidth() * scale)),
                    Math.max(1, Math.round(crop.getHeight() * scale)), true);
        }
        return crop;
    }

    /** The whole picture, or with a fixed ratio the largest window of that ratio, centred. */
    private void resetWindow() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio) {
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        window.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
                (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        invalidate();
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
        canvas.scale(scale(), scale());
        canvas.drawBitmap(bitmap, 0, 0, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, bitmap.getWidth(), window.top, paint);
        canvas.drawRect(0, window.bottom, bitmap.getWidth(), bitmap.getHeight(), paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, bitmap.getWidth(), window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 / scale());
        paint.setColor(Color.WHITE);
        // Only the window frame is drawn, without the library's guidelines and corner handles.
        canvas.drawRect(window, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = (event.getX() - left()) / scale();
        float y = (event.getY() - top()) / scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * getResources().getDisplayMetrics().density / scale();
                float[] corners = {window.left, window.top, window.right, window.top,
                        window.left, window.bottom, window.right, window.bottom};
                dragCorner = -1;
                // Only the four corners resize the window here; the library also resizes by
                // dragging an edge.
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= reach) {
                        dragCorner = i;
                    }
                }
                dragWindow = dragCorner < 0 && window.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resize(x, y);
                } else if (dragWindow) {
                    float dx = Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, x - lastX));
                    float dy = Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, y - lastY));
                    window.offset(dx, dy);
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged corner to (x, y) inside the picture; the opposite corner stays. */
    private void resize(float x, float y) {
        boolean right = dragCorner % 2 == 1, bottom = dragCorner >= 2;
        float anchorX = right ? window.left : window.right;
        float anchorY = bottom ? window.top : window.bottom;
        float min = 20;
        x = Math.max(0, Math.min(bitmap.getWidth(), x));
        y = Math.max(0, Math.min(bitmap.getHeight(), y));
        float w = Math.max(min, Math.abs(x - anchorX));
        float h = Math.max(min, Math.abs(y - anchorY));
        if (fixedAspectRatio) {
            h = w * aspectY / aspectX;
            float roomY = bottom ? bitmap.getHeight() - anchorY : anchorY;
            if (h > roomY) {
                h = roomY;
                w = h * aspectX / aspectY;
            }
        }
        window.set(right ? anchorX : anchorX - w, bottom ? anchorY : anchorY - h,
                right ? anchorX + w : anchorX, bottom ? anchorY + h : anchorY);
    }
}
