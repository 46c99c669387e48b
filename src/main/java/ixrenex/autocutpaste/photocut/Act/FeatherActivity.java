/*
 * Lets the user feather the edges of the cut-out image held in Glob.finalBitmap and preview it
 * over a choice of patterned backgrounds before moving on to BackgroundActivity. The seek bar sets
 * the blur radius. Each change rebuilds the shown bitmap from Glob.finalBitmap through
 * processingBitmap_Blur, getBlurAlpha and getresizedAlpha. The fields bitmap and orgBit carry the
 * current result between the listeners. Pressing done writes that result back to Glob.finalBitmap,
 * so the next screen receives the feathered version. Back goes through a confirm dialog rather
 * than leaving at once.
 */
package ixrenex.autocutpaste.photocut.Act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;
import ixrenex.autocutpaste.photocut.Util.ImageUtils;
import ixrenex.autocutpaste.photocut.Util.MultiTouchListener;

public class FeatherActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Screen width in pixels, set in init and public static so other code can read it.
     */
    public static int dimension;

    private ImageView main_img;
    private ImageView tbg_img;
    private ImageView menu_done, imgbgtransparent;
    private RelativeLayout main_rel;
    private SeekBar seekBar;
    private Bitmap orgBit;
    private int width, height;


    TextView txt_bgColor, txtsmooth;
    RelativeLayout rlmain;
    private boolean rflag1, rflag2, rflag3;
    private LinearLayout ddd1;
    Bitmap bitmap = null;
    /**
     * Which of the five backgrounds is showing, from 1 to 5; changeBG advances it in a cycle and
     * keeps drawableId in step.
     */
    int curBgType = 1;
    int drawableId=R.drawable.tbg1;

    SharedPreferences remove_ad_pref;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        bindview();
        init();
        addlistener();
    }

    private void bindview() {
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        tbg_img = findViewById(R.id.tbg_img);
        main_img = findViewById(R.id.main_img);
        menu_done = findViewById(R.id.menu_done);
        ddd1 = findViewById(R.id.ddd1);
        menu_done.setOnClickListener(this);

        main_rel = findViewById(R.id.main_rel);
        seekBar = findViewById(R.id.seekbar);
        txt_bgColor = findViewById(R.id.txt_bgColor);


        txtsmooth = findViewById(R.id.txtsmooth);
        imgbgtransparent = findViewById(R.id.imgbgtransparent);
        rlmain = findViewById(R.id.rlmain);

    }// End Bind Views


    private void init() {
        try {
            // Both fields start as the same reference as the shared bitmap; the slider later
            // replaces them with new bitmaps.
            orgBit = Glob.finalBitmap;
            bitmap = Glob.finalBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        // Reserves 105 dp from the screen height, so the tiled background is sized to the screen
        // minus that strip.
        height = height - ImageUtils.dpToPx(this, 105);
        dimension = width;
        // Posting defers setting the images until main_rel has been laid out.
        main_rel.post(new Runnable() {
            public void run() {
                tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, drawableId, width, height));
                main_img.setImageBitmap(bitmap);
            }
        });
        seekBar.setProgress(0);
    }

    private void addlistener() {
        imgbgtransparent.setOnClickListener(this);
        main_img.setOnTouchListener(new MultiTouchListener().enableRotation(true));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 restores the unblurred bitmap and skips the blur path, since
                // BlurMaskFilter needs a radius above zero.
                if (seekBar.getProgress() == 0) {
                    bitmap = Glob.finalBitmap;
                    main_img.setImageBitmap(bitmap);
                } else {
                    // The source is always Glob.finalBitmap, not the last result, so moving from
                    // 20 back to 5 gives a radius-5 blur instead of stacking blurs.
                    bitmap = processingBitmap_Blur(Glob.finalBitmap, seekBar.getProgress());
                    main_img.setImageBitmap(bitmap);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });
    }

    /**
     * Builds the feathered image in two passes. The softened, inset alpha mask is drawn first.
     * orgBit is then drawn with SRC_IN, which keeps its colours only where the mask has alpha and
     * scales them by that alpha, so edge pixels fade out.
     */
    Bitmap processingBitmap_Blur(Bitmap image, int r) {
        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        // Scaling orgBit to the input size keeps both draws aligned pixel for pixel.
        orgBit = Bitmap.createScaledBitmap(orgBit, image.getWidth(), image.getHeight(), false);
        Bitmap blurMask = getBlurAlpha(image, r);

        Canvas canvas = new Canvas();
        canvas.setBitmap(outputBitmap);

        Paint p = new Paint();
        p.setAntiAlias(true);

        canvas.drawBitmap(blurMask, 0, 0, p);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(orgBit, 0, 0, p);
        // The mask is only needed for the composite, so its memory is freed at once.
        blurMask.recycle();
        return outputBitmap;
    }

    /**
     * extractAlpha gives an alpha-only copy of the image, and drawing it with a NORMAL
     * BlurMaskFilter of radius r spreads each edge both inward and outward by about r pixels.
     */
    public Bitmap getBlurAlpha(Bitmap bm, int r) {
        Bitmap dest = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        Bitmap alpha = bm.extractAlpha();

        Canvas canvas = new Canvas();
        canvas.setBitmap(dest);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setMaskFilter(new BlurMaskFilter(r, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, 0, 0, paint); // draw the blurred alpha mask

        return getresizedAlpha(dest, r);

    }

    /**
     * Shrinks the blurred mask by offset on every side and centres it, so the outward spread of
     * the blur falls back inside the original outline. For example, a 400x300 mask with offset 10
     * is scaled to 380x280 and drawn at (10,10). The result keeps the full 400x300 size with a
     * 10-pixel clear margin.
     */
    public Bitmap getresizedAlpha(Bitmap bm, int offset) {
        Bitmap resizedbmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());

        Bitmap tmpBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth() - (offset * 2), bm.getHeight() - (offset * 2),
                true);

        Canvas canvas = new Canvas();
        canvas.setBitmap(resizedbmp);
        canvas.drawBitmap(tmpBitmap, offset, offset, null);

        return resizedbmp;
    }

    @Override
    public void onBackPressed() {
        // Any back press goes through the confirm dialog; the base behaviour runs only from its
        // yes button.
        exitdialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imgbgtransparent:
                changeBG();
                break;

            case R.id.menu_done:
                // The new background is set just before addBackground finishes this activity.
                ddd1.setBackgroundResource(R.drawable.border_share1);
                addBackground();
                break;

        }
    }

    private void addBackground() {
        rflag1 = true;
        rflag2 = true;
        rflag3 = true;

        Intent in = new Intent(FeatherActivity.this, BackgroundActivity.class);
        // Hands on the current preview, blurred or not, as the shared bitmap for
        // BackgroundActivity.
        Glob.finalBitmap = bitmap;
        startActivity(in);
        // Finishing removes this screen from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    private void changeBG() {

        // Each branch moves to the next type, updates the toggle icon and re-tiles the background
        // at the stored width and height. The order is 1→2→3→4→5→1, so five taps bring back the
        // starting background.
        if (curBgType == 1) {
            curBgType = 2;
            imgbgtransparent.setImageResource(R.drawable.icon_bg_black);
            drawableId = R.drawable.tbg3;
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, R.drawable.tbg3, width, height));
            main_img.setImageBitmap(bitmap);
        } else if (curBgType == 2) {
            curBgType = 3;
            imgbgtransparent.setImageResource(R.drawable.icon_bg_green);
            drawableId = R.drawable.tbg;
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, R.drawable.tbg, width, height));
            main_img.setImageBitmap(bitmap);
        } else if (curBgType == 3) {
            curBgType = 4;
            imgbgtransparent.setImageResource(R.drawable.icon_gray_bg);
            drawableId = R.drawable.tbg5;
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, R.drawable.tbg5, width, height));
            main_img.setImageBitmap(bitmap);
        } else if (curBgType == 4) {
            curBgType = 5;
            imgbgtransparent.setImageResource(R.drawable.icon_bg_white);
            drawableId = R.drawable.tbg4;
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, R.drawable.tbg4, width, height));
            main_img.setImageBitmap(bitmap);
        } else if (curBgType == 5) {
            curBgType = 1;
            imgbgtransparent.setImageResource(R.drawable.icon_bg_transparent);
            drawableId = R.drawable.tbg1;
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, R.drawable.tbg1, width, height));
            main_img.setImageBitmap(bitmap);
        }

    }

    public void exitdialog() {
        final Dialog dialog = new Dialog(FeatherActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button yesexit = dialog.findViewById(R.id.yesexit);
        yesexit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Calls the superclass directly, because this class's own onBackPressed would only
                // open the dialog again.
                FeatherActivity.super.onBackPressed();
            }
        });
        Button noexit = dialog.findViewById(R.id.noexit);
        noexit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                dialog.dismiss();

            }
        });
        dialog.show();
    }


}
