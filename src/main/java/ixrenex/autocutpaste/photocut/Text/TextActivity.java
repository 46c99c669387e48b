/*
 * Renders typed text as a tight, transparent bitmap for the caller to place. The result is handed
 * back through the static finalBitmapText rather than the result Intent, so the caller reads it
 * after RESULT_OK.
 */
package ixrenex.autocutpaste.photocut.Text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.Util.ImageUtils;

/**
 * The user types a text; done draws it into finalBitmapText, a bitmap just the text's size, and
 * returns RESULT_OK.
 */
public class TextActivity extends AppCompatActivity {

    public static Bitmap finalBitmapText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText et_text = findViewById(R.id.et_text);
        findViewById(R.id.btn_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so text made only of spaces counts as empty.
                String text = et_text.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(TextActivity.this, R.string.type_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setTextSize(ImageUtils.dpToPx(TextActivity.this, 40));
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Width is the text's advance, and height is descent minus ascent, since ascent is
                // negative. Example: ascent -37 and descent 10 give 47 rows, and drawing the
                // baseline at y = 37 puts the tallest glyphs on the top row.
                finalBitmapText = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                        (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
                new Canvas(finalBitmapText).drawText(text, 0, -metrics.ascent, paint);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
