/*
 * Runs the background-erase screen: it loads the image held in Glob.finalBitmap, lets the user
 * edit it, and writes the edited result back to Glob.finalBitmap before opening FeatherActivity.
 * After the first layout pass, importImageFromBitmap scales the image to the container and stacks
 * two DrawingViews: an editable top layer and a green-tinted copy below it. Each toolbar click
 * sets a DrawingView mode, highlights its button and slides in the matching seek panel. The seek
 * bars map their progress to the top layer's offset, radius and threshold. An interstitial ad is
 * loaded at creation and shown only if it is ready when the user finishes.
 */
package ixrenex.autocutpaste.photocut.Act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;
import ixrenex.autocutpaste.photocut.Util.DrawingView;
import ixrenex.autocutpaste.photocut.Util.ImageUtils;
import ixrenex.autocutpaste.photocut.Util.MultiTouchListener;

public class EraseActivity1 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Top layer that the user erases. It is null until importImageFromBitmap runs from the posted
     * runnable.
     */
    private DrawingView dv;
    /**
     * Lower layer holding the green-tinted copy. It is shown only in restore mode.
     */
    private DrawingView dv1;
    private ImageView image_undo;
    private ImageView image_redo;
    private ImageView image_done;
    /**
     * The image_* views only show which tool is selected. Clicks are received by the iv_* views.
     */
    private LinearLayout image_restore;
    private LinearLayout image_zoom;
    private LinearLayout image_auto;
    public static Bitmap bitmap;
    private LinearLayout image_manual, lay_threshold_seek;
    private LinearLayout lay_offset_seek;
    private SeekBar radius_seekbar;
    private SeekBar threshold_seekbar;
    private SeekBar offset_seekbar;
    /**
     * Offset slider inside the threshold panel. It shares its listener with offset_seekbar, so
     * either bar drives the same offset.
     */
    private SeekBar offset_seekbar1;
    private FrameLayout bootmlayer;
    private RelativeLayout main_rel;
    public LinearLayout iv_Restore, iv_Auto, iv_Manual, iv_undo, iv_redo, iv_Zoom, iv_done;
    /**
     * Created in onCreate and reloaded after each close, so a fresh ad can be ready the next time
     * one is shown.
     */
    public InterstitialAd mInterstitialAdMob;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The ad must be created before loadAdmobAd, which uses the field without a null check.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        this.Bind();
    }

    /**
     * Hides the panels, then stores the top layer's result in the shared Glob.finalBitmap so the
     * next screen can read it. The next screen is started before the ad is shown, and this screen
     * is finished either way.
     */
    private void moveToNext() {
        hideSeekPanels();
        Glob.finalBitmap = dv.getFinalBitmap();
        startActivity(new Intent(EraseActivity1.this, FeatherActivity.class));
        // Does nothing if no ad has loaded yet.
        showAdmobInterstitial();
        finish();
    }

    /**
     * Wires the click handlers and seek listeners. It also defers the image import until main_rel
     * has been laid out, and leaves main_rel in pan/zoom touch mode.
     */
    private void Bind() {
        iv_Zoom = findViewById(R.id.iv_Zoom);
        iv_Zoom.setOnClickListener(this);
        iv_Restore = findViewById(R.id.iv_Restore);
        iv_Restore.setOnClickListener(this);
        iv_Auto = findViewById(R.id.iv_Auto);
        iv_Auto.setOnClickListener(this);
        iv_Manual = findViewById(R.id.iv_Manual);
        iv_Manual.setOnClickListener(this);
        iv_undo = findViewById(R.id.iv_undo);
        iv_undo.setOnClickListener(this);
        iv_redo = findViewById(R.id.iv_redo);
        iv_redo.setOnClickListener(this);
        iv_done = findViewById(R.id.iv_done);
        iv_done.setOnClickListener(this);
        this.lay_offset_seek = findViewById(R.id.lay_offset_seek);
        this.radius_seekbar = findViewById(R.id.radius_seekbar);
        this.offset_seekbar = findViewById(R.id.offset_seekbar);
        this.lay_threshold_seek = findViewById(R.id.lay_threshold_seek);
        this.threshold_seekbar = findViewById(R.id.threshold_seekbar);
        this.offset_seekbar1 = findViewById(R.id.offset_seekbar1);
        // The bar's progress is stored with a shift of 300, so progress 500 gives offset 200 and
        // progress 300 gives offset 0.
        OnSeekBarChangeListener offsetListener = new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dv.setOffset(progress - 300);
                dv.invalidate();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        this.offset_seekbar1.setOnSeekBarChangeListener(offsetListener);
        this.offset_seekbar.setOnSeekBarChangeListener(offsetListener);
        this.main_rel = findViewById(R.id.main_rel);
        // Posting delays the import until main_rel has a measured size, because getWidth and
        // getHeight return 0 before layout.
        this.main_rel.post(new Runnable() {
            public void run() {
                importImageFromBitmap(Glob.finalBitmap);
            }
        });
        this.radius_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The brush radius never goes below 10. For example, progress 18 gives radius 28.
                dv.setRadius(progress + 10);
                dv.invalidate();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.threshold_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Threshold is progress plus 10, so the default of 20 gives 30. No redraw is
                // requested here.
                dv.setThreshold(seekBar.getProgress() + 10);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.image_restore = findViewById(R.id.image_restore);
        this.image_zoom = findViewById(R.id.image_zoom);
        this.image_auto = findViewById(R.id.image_auto);
        this.image_manual = findViewById(R.id.image_manual);
        this.image_undo = findViewById(R.id.image_undo);
        this.image_redo = findViewById(R.id.image_redo);
        this.image_done = findViewById(R.id.image_done);
        this.bootmlayer = findViewById(R.id.bootmlayer);
        // The MultiTouchListener moves or scales the whole container. The editing tools remove it
        // so touches reach the DrawingView.
        this.main_rel.setOnTouchListener(new MultiTouchListener());
    }

    /**
     * Builds both layers from one resized bitmap. The two layers therefore share dimensions, and
     * the tint lines up pixel for pixel with the erasable image.
     */
    private void importImageFromBitmap(Bitmap source) {
        this.dv = new DrawingView(this);
        this.dv1 = new DrawingView(this);
        // Fits the source to the container's current size, which is only valid after layout.
        Bitmap output = ImageUtils.resizeBitmap(source, this.main_rel.getWidth(), this.main_rel.getHeight());
        this.dv.setImageBitmap(output);
        // The lower layer shows the original, tinted green, where restore can paint it back.
        this.dv1.setImageBitmap(getGreenLayerBitmap(output));
        this.dv.enableTouchClear(false);
        this.dv.setMODE(0);
        this.dv.invalidate();
        // These calls fire the listeners now that dv exists, setting offset 200, radius 28 and
        // threshold 30.
        this.offset_seekbar.setProgress(500);
        this.radius_seekbar.setProgress(18);
        this.threshold_seekbar.setProgress(20);
        RelativeLayout prel = findViewById(R.id.main_rel_parent);
        // Pins the parent to its current measured size through FrameLayout params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(prel.getWidth(), prel.getHeight());
        // Clears earlier layers and resets any zoom before adding the new layers.
        this.main_rel.removeAllViews();
        this.main_rel.setScaleX(1.0f);
        this.main_rel.setScaleY(1.0f);
        // Adding dv1 first puts it underneath, and dv then draws on top of it.
        this.main_rel.addView(this.dv1);
        this.main_rel.addView(this.dv);
        prel.setLayoutParams(params);
        this.dv1.setMODE(5);
        this.dv1.enableTouchClear(false);
        this.dv.invalidate();
        // The tinted layer stays hidden until the restore tool is chosen.
        this.dv1.setVisibility(View.GONE);
    }

    /**
     * Returns a new bitmap of the same size and config. It holds the master image with green at
     * alpha 90 of 255 (about 35%) painted over it.
     */
    public Bitmap getGreenLayerBitmap(Bitmap bitmapMaster) {
        Bitmap greenBitmap =
                Bitmap.createBitmap(bitmapMaster.getWidth(), bitmapMaster.getHeight(),
                        bitmapMaster.getConfig());
        Canvas canvas = new Canvas(greenBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(90);
        canvas.drawBitmap(bitmapMaster, 0, 0, null);
        // drawPaint fills the whole canvas, so even transparent areas of the master come out
        // tinted.
        canvas.drawPaint(paint);
        return greenBitmap;
    }

    /**
     * Every tool branch clears all highlights and marks one, so exactly one tool icon appears
     * selected. The done branch returns straight after moveToNext.
     */
    public void onClick(View v) {
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 200.0f);
        // Only anim1 is used. It slides the bottom panel up from 200 px below into place.
        TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f);
        switch (v.getId()) {

            case R.id.iv_undo:
                // The non-cancellable dialog blocks input while the undo is applied. The worker
                // thread sleeps so the dialog stays up about half a second.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "",
                        getString(R.string.undoing) + "...", true);
                ringProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // undoChange runs on the UI thread because it changes a view.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    dv.undoChange();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ringProgressDialog.dismiss();
                    }
                }).start();
                this.image_restore.setBackgroundResource(0);
                this.image_zoom.setBackgroundResource(0);
                this.image_manual.setBackgroundResource(0);
                this.image_auto.setBackgroundResource(0);
                this.image_undo.setBackgroundResource(R.drawable.selectimgg);
                this.image_redo.setBackgroundResource(0);
                break;
            case R.id.iv_redo:
                final ProgressDialog ringProgressDialog1 = ProgressDialog.show(this, "",
                        getString(R.string.redoing) + "...", true);
                ringProgressDialog1.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    dv.redoChange();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ringProgressDialog1.dismiss();
                    }
                }).start();
                this.image_restore.setBackgroundResource(0);
                this.image_zoom.setBackgroundResource(0);
                this.image_manual.setBackgroundResource(0);
                this.image_auto.setBackgroundResource(0);
                this.image_undo.setBackgroundResource(0);
                this.image_redo.setBackgroundResource(R.drawable.selectimgg);
                break;
            case R.id.iv_Auto:
                hideSeekPanels();
                this.dv1.setVisibility(View.GONE);
                // The reverse of the listener's shift, so the bar shows the current offset.
                // Setting it triggers the listener, which writes the same offset back.
                this.offset_seekbar1.setProgress(this.dv.getOffset() + 300);
                this.lay_threshold_seek.setVisibility(View.VISIBLE);
                anim1.setDuration(500);
                // fillAfter keeps the panel at its end position after the 500 ms slide finishes.
                anim1.setFillAfter(true);
                this.bootmlayer.startAnimation(anim1);
                this.dv.enableTouchClear(true);
                // Removing the pan/zoom listener lets finger strokes reach dv for erasing instead
                // of moving the image.
                this.main_rel.setOnTouchListener(null);
                this.dv.setMODE(2);
                this.dv.invalidate();
                this.image_restore.setBackgroundResource(0);
                this.image_zoom.setBackgroundResource(0);
                this.image_manual.setBackgroundResource(0);
                this.image_auto.setBackgroundResource(R.drawable.selectimgg);
                this.image_undo.setBackgroundResource(0);
                this.image_redo.setBackgroundResource(0);
                break;
            case R.id.iv_Manual:
                hideSeekPanels();
                this.dv1.setVisibility(View.GONE);
                this.offset_seekbar.setProgress(this.dv.getOffset() + 300);
                this.dv.enableTouchClear(true);
                this.main_rel.setOnTouchListener(null);
                this.dv.setMODE(1);
                this.dv.invalidate();
                this.lay_offset_seek.setVisibility(View.VISIBLE);
                anim1.setDuration(500);
                anim1.setFillAfter(true);
                this.bootmlayer.startAnimation(anim1);
                this.image_manual.setBackgroundResource(R.drawable.selectimgg);
                this.image_restore.setBackgroundResource(0);
                this.image_zoom.setBackgroundResource(0);
                this.image_auto.setBackgroundResource(0);
                this.image_undo.setBackgroundResource(0);
                this.image_redo.setBackgroundResource(0);
                break;
            case R.id.iv_Restore:
                hideSeekPanels();
                // Showing the tinted layer under dv previews the original image where restore can
                // paint it back.
                this.dv1.setVisibility(View.VISIBLE);
                this.offset_seekbar.setProgress(this.dv.getOffset() + 300);
                this.lay_offset_seek.setVisibility(View.VISIBLE);
                anim1.setDuration(500);
                anim1.setFillAfter(true);
                this.bootmlayer.startAnimation(anim1);
                this.dv.enableTouchClear(true);
                this.main_rel.setOnTouchListener(null);
                this.dv.setMODE(4);
                this.dv.invalidate();
                this.image_restore.setBackgroundResource(R.drawable.selectimgg);
                this.image_zoom.setBackgroundResource(0);
                this.image_manual.setBackgroundResource(0);
                this.image_auto.setBackgroundResource(0);
                this.image_undo.setBackgroundResource(0);
                this.image_redo.setBackgroundResource(0);
                break;
            case R.id.iv_Zoom:
                hideSeekPanels();
                this.dv1.setVisibility(View.GONE);
                this.dv.enableTouchClear(false);
                // Turns pan/zoom back on and turns off touch clearing, so gestures move the image
                // without editing it.
                this.main_rel.setOnTouchListener(new MultiTouchListener());
                this.dv.setMODE(0);
                this.dv.invalidate();
                this.image_restore.setBackgroundResource(0);
                this.image_zoom.setBackgroundResource(R.drawable.selectimgg);
                this.image_manual.setBackgroundResource(0);
                this.image_auto.setBackgroundResource(0);
                this.image_undo.setBackgroundResource(0);
                this.image_redo.setBackgroundResource(0);
                break;
            case R.id.iv_done:
                this.iv_done.setBackgroundResource(R.drawable.border_share1);
                this.image_restore.setBackgroundResource(0);
                this.image_zoom.setBackgroundResource(0);
                this.image_manual.setBackgroundResource(0);
                this.image_auto.setBackgroundResource(0);
                this.image_undo.setBackgroundResource(0);
                this.image_redo.setBackgroundResource(0);
                moveToNext();
                return;
        }
    }

    /**
     * Hides both seek panels. Each tool shows only its own panel after calling this.
     */
    private void hideSeekPanels() {
        this.lay_offset_seek.setVisibility(View.GONE);
        this.lay_threshold_seek.setVisibility(View.GONE);
    }

    /**
     * Back is sent to a confirmation dialog instead of leaving at once.
     */
    public void onBackPressed() {
        exitdialog();
    }

    public void exitdialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        dialog.setCancelable(false);
        // A transparent window, so only the layout's own content shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button yesexit = dialog.findViewById(R.id.yesexit);
        yesexit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Calls the default back handling directly, so this override does not open the
                // dialog again.
                EraseActivity1.super.onBackPressed();
            }
        });
        Button noexit = dialog.findViewById(R.id.noexit);
        noexit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the dialog this way keeps the user on the screen.
                setResult(Activity.RESULT_CANCELED);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Assigns the field as a side effect and also returns it. onAdClosed reloads through that
     * field, so it must be set.
     */
    private InterstitialAd createAdmobFullAd() {
        mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a new ad as soon as one closes, so another is ready to show later.
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
                Log.e("---", "Ads Close");
            }

            @Override
            public void onAdOpened() {
            }
        });

        return mInterstitialAdMob;

    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Showing requires both a created ad and a finished load. Otherwise nothing happens.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }
}
