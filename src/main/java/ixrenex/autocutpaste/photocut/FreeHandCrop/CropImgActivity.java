/*
 * Lets the user cut a free-hand shape out of the shared picture. TraceView shows Glob.finalBitmap
 * scaled to fit and keeps the finger's trace in the bitmap's own pixels. Because of that, the
 * activity applies the same path to the full-size picture without any conversion. Glob.finalBitmap
 * must be set before this screen is created.
 */
package ixrenex.autocutpaste.photocut.FreeHandCrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import ixrenex.autocutpaste.photocut.Act.EraseActivity1;
import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

/**
 * Free-hand cut-out: the user traces round the subject of Glob.finalBitmap; done makes everything
 * outside the traced path transparent and goes on to EraseActivity1. Done with no trace keeps the
 * picture whole.
 */
public class CropImgActivity extends AppCompatActivity implements View.OnClickListener {

    private TraceView traceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_img);
        traceView = new TraceView(this, Glob.finalBitmap);
        ((FrameLayout) findViewById(R.id.trace_holder)).addView(traceView);
        findViewById(R.id.btn_trace_done).setOnClickListener(this);
        findViewById(R.id.btn_trace_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_trace_reset) {
            // Only the trace is cleared; the picture is untouched until done is pressed.
            traceView.path.reset();
            traceView.invalidate();
            return;
        }
        if (!traceView.path.isEmpty()) {
            Bitmap source = Glob.finalBitmap;
            Bitmap cut = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cut);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Closing joins the last point back to the first, so an open trace still encloses an
            // area.
            traceView.path.close();
            // The default fill style paints the traced area opaque, and that area becomes the
            // mask.
            canvas.drawPath(traceView.path, paint);
            // SRC_IN keeps source pixels only where the mask was painted, taking their alpha from
            // it. Everything outside the trace stays transparent, and the anti-aliased mask gives
            // a soft edge.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint);
            Glob.finalBitmap = cut;
        }
        startActivity(new Intent(this, EraseActivity1.class));
        // Finishing keeps the back button from returning to the trace screen.
        finish();
    }

    /**
     * Shows the bitmap fitted and centred, and records the finger's trace in bitmap pixels.
     */
    static class TraceView extends View {
        /**
         * The activity reads and resets this path. Its points are in bitmap pixels, not view
         * pixels.
         */
        final Path path = new Path();
        private final Bitmap bitmap;
        private final Matrix toView = new Matrix();
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

        TraceView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(4);
            line.setColor(Color.RED);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Example: a 2000x1000 bitmap in a 1080x1600 view gets scale 0.54. It shows as
            // 1080x540 and is shifted down by (1600 - 540) / 2 = 530.
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // From here on, drawing is in bitmap coordinates, so the 4-pixel stroke is scaled too
            // and looks thinner on a reduced picture.
            canvas.concat(toView);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawPath(path, line);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix toBitmap = new Matrix();
            // The inverse maps the touch back into bitmap pixels. Before the first size change,
            // toView is the identity.
            toView.invert(toBitmap);
            float[] point = {event.getX(), event.getY()};
            toBitmap.mapPoints(point);
            // Every new touch drops the earlier trace; all other events, including the lift,
            // extend it.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                path.reset();
                path.moveTo(point[0], point[1]);
            } else {
                path.lineTo(point[0], point[1]);
            }
            invalidate();
            return true;
        }
    }
}
