/*
 * Lets the user compose a picture: the bitmap in Glob.finalBitmap sits in a movable, flippable
 * view over a background from bundled drawables, the gallery, the camera or a picked color. Asset
 * stickers and text bitmaps from TextActivity are added as StickerImageView children of rel. Every
 * menu tap goes through onClick, which also drives the bottom sheet and the highlight of the
 * active tool. On done, an AsyncTask draws rel into a bitmap, saveImage writes it as a JPEG and
 * ShareActivity opens. A static id list lets removeBorder reach every sticker.
 */
package ixrenex.autocutpaste.photocut.Act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.comix.rounded.RoundedCornerImageView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ixrenex.autocutpaste.photocut.Adapter.StickersAdapter;
import ixrenex.autocutpaste.photocut.Interface.GirlsClick;
import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;
import ixrenex.autocutpaste.photocut.Text.TextActivity;
import ixrenex.autocutpaste.photocut.Util.DemoStickerView;
import ixrenex.autocutpaste.photocut.Util.ImageLoadingUtils;
import ixrenex.autocutpaste.photocut.Util.ImageUtils;
import ixrenex.autocutpaste.photocut.Util.MultiTouchListener;
import ixrenex.autocutpaste.photocut.Util.StickerImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener, GirlsClick {
    /**
     * Request codes for startActivityForResult. onActivityResult tells the camera and gallery
     * replies apart by these values, and TEX_REQ marks the text screen.
     */
    public static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    public static final int SELECT_PICTURE_FROM_GALLERY = 9072;
    /**
     * Static bitmap and canvas reused by loadBitmapFromView. Each call replaces both, so a bitmap
     * returned earlier is no longer the one held here.
     */
    public static Bitmap b;
    public static Canvas c;
    /**
     * Holds only the most recently created sticker. Every sticker is also reachable through its id
     * in stickerviewId.
     */
    public static StickerImageView stickerImageView;
    public static Bitmap txtBitmap;
    /**
     * Ids of every sticker and text view added to rel. The list is static, so it outlives this
     * activity. removeBorder skips ids that rel does not contain, because findViewById then gives
     * no StickerImageView.
     */
    public static ArrayList<Integer> stickerviewId = new ArrayList();
    /**
     * Last random id handed out. It is always reassigned before use.
     */
    public static int view_id = 1;
    public RecyclerView stickerrecycle;
    public LinearLayout ll_girlrecycler;
    public RoundedCornerImageView b24, b25, b26, b27, b28;
    public RoundedCornerImageView b21, b22, b23;
    public RoundedCornerImageView b1;
    public RoundedCornerImageView b2;
    public RoundedCornerImageView b3;
    public RoundedCornerImageView b4;
    public RoundedCornerImageView b5;
    public RoundedCornerImageView b8;
    public Uri selectedImageUri;
    public Bitmap bitmap;
    public LinearLayout imggirl;
    public LinearLayout imgtext;
    public ImageView cam1, gal1;
    ImageView finaldone;
    LinearLayout imgflip;
    ArrayList<String> stickerlist;
    /**
     * image shows the background; erased_image shows the foreground bitmap that the user moves and
     * flips.
     */
    public ImageView image, erased_image;
    /**
     * Bounds for gallery imports, set in init from the display size less 2 dp of width and 107 dp
     * of height.
     */
    public int height;
    public int width;
    public NestedScrollView hsBackMenus, hsBackMenus1;
    BottomSheetBehavior bottomSheetBehavior;
    LinearLayout footer;
    LinearLayout llBottomSheet;
    public LinearLayout imgbackground;
    public LinearLayout colorback;
    public RelativeLayout rel;
    public RelativeLayout rel1;
    /**
     * Last color confirmed in the color dialog; starts as white.
     */
    public int backcolor = Color.WHITE;
    private LinearLayout shareBorderLayout;
    public TextView tvMainText;
    public String text = "";
    public int textSize = 0;
    public int textColor = Color.BLACK;
    /**
     * Accumulated Y rotation applied to erased_image; each flip tap adds 180 degrees.
     */
    int flipAngle = 0;
    private LinearLayout bgview,bgview1;
    private LinearLayout withgirlbg;
    /**
     * Request code for TextActivity. Only a RESULT_OK reply with this code adds a text sticker.
     */
    private int TEX_REQ = 2;
    public int id,pos;

    /**
     * Draws a view into a new ARGB_8888 bitmap that is stored in the static field b and returned,
     * so the next call overwrites what b refers to.
     */
    public static Bitmap loadBitmapFromView(final View view) {
        // A height of zero or less means the view was never laid out. It is then measured and laid
        // out at its measured size from the origin. Otherwise its current size and position are
        // kept.
        if (view.getMeasuredHeight() <= 0) {

            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            c = new Canvas(b);
            view.layout(0, 0, view.getMeasuredWidth(),
                    view.getMeasuredHeight());

        } else {
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            c = new Canvas(b);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }

        // Drawing comes after layout in both branches, so the canvas matches the bounds just set.
        view.draw(c);

        return b;
    }

    /**
     * Hides the soft keyboard for the view's window after a 100 ms delay. The task is posted on
     * the view, so it runs on the UI thread.
     */
    public static void closeInput(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Entries are stored as "folder/file" relative to the asset root, which is the form addSticker
     * passes to AssetManager.open. If the listing fails, the adapter still gets an empty list.
     */
    private void fillstickerdata(String sticker) {
        // A fresh list replaces the old one on each call. The adapter built below and addSticker
        // both read this same list, so adapter positions index it directly.
        stickerlist = new ArrayList<String>();
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        try {
            files = assetManager.list(sticker);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Example: folder "stickers" and file "a.png" give "stickers/a.png".
                    stickerlist.add(sticker+"/"+files[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Six columns per row. A new adapter is set every time the sticker tool is opened.
        stickerrecycle.setLayoutManager(new GridLayoutManager(getApplicationContext(), 6));
        stickerrecycle.setItemAnimator(new DefaultItemAnimator());
        StickersAdapter stickersAdapter = new StickersAdapter(this, stickerlist, this);
        stickerrecycle.setAdapter(stickersAdapter);
    }

    /**
     * Adapter callback. The position indexes stickerlist, which fillstickerdata has filled before
     * the adapter existed.
     */
    @Override
    public void onstickerclick(int position) {
        addSticker(position);
    }

    /**
     * Hides the controls of every sticker still in rel. It is called on touches of rel, from
     * onTouchSticker, on taps of empty canvas, and before the final capture so that handles are
     * not drawn into the saved image.
     */
    private void removeBorder() {
        for (int j = 0; j < stickerviewId.size(); j++) {

            View item = rel.findViewById(stickerviewId.get(j));
            if (item instanceof StickerImageView) {
                StickerImageView sticker = ((StickerImageView) item);
                sticker.setControlItemsHidden(true);

            }

        }
    }

    /**
     * Passed to each new StickerImageView. When a sticker invokes it, the controls of all stickers
     * are hidden.
     */
    private DemoStickerView.OnTouchSticker onTouchSticker = new DemoStickerView.OnTouchSticker() {
        @Override
        public void onTouchedSticker() {
            removeBorder();
        }
    };

    /**
     * Builds a sticker from the asset at stickerlist[position], gives it a random non-negative id,
     * records that id and adds the view on top of rel's other children.
     */
    private void addSticker(int position) {

        // The static stickerImageView is replaced on each add, so it always refers to the newest
        // sticker.
        stickerImageView = new StickerImageView(this,onTouchSticker);
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;

        try {
            // Asset paths are relative to the asset root, as fillstickerdata builds them. If
            // opening or reading fails, the stack trace is printed and the sticker is still added,
            // without an image.
            istr = assetManager.open(stickerlist.get(position));
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            stickerImageView.setImageBitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }

        Random rand = new Random();
        view_id = rand.nextInt();
        // A negative id is made positive because x - 2x equals -x. For example, -7 becomes -7 -
        // (-14) = 7.
        if (view_id < 0) {
            view_id = view_id - (view_id * 2);
        }
        // removeBorder later uses this id to find the view inside rel.
        stickerImageView.setId(view_id);
        stickerviewId.add(view_id);
        // Tapping a sticker shows its controls; removeBorder hides them again.
        stickerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerImageView) v).setControlItemsHidden(false);
            }
        });

        rel.addView(stickerImageView);
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindview looks up views. The full-screen flag hides the
        // status bar.
        setContentView(R.layout.activity_add_background11);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The order matters: init and addlistener use the views that bindview assigns.
        bindview();
        init();
        addlistener();
    }

    public void bindview() {
        rel = findViewById(R.id.rel);
        rel1 = findViewById(R.id.main_rel);
        colorback = findViewById(R.id.colorback);
        cam1 = findViewById(R.id.cam1);
        gal1 = findViewById(R.id.gal1);
        imggirl = findViewById(R.id.imggirl);
        imgtext = findViewById(R.id.imgtext);
        imgflip = findViewById(R.id.imgflip);
        imgbackground = findViewById(R.id.imgbackground);
        finaldone = findViewById(R.id.finaldone);
        shareBorderLayout = findViewById(R.id.aaa1);

        image = findViewById(R.id.image);
        erased_image = findViewById(R.id.erased_image);
        footer = findViewById(R.id.footer);

        finaldone.setOnClickListener(this);
        b1 = findViewById(R.id.b1);
        b2 = findViewById(R.id.b2);
        b3 = findViewById(R.id.b3);
        b4 = findViewById(R.id.b4);
        b5 = findViewById(R.id.b5);
        b8 = findViewById(R.id.b8);
        b21 = findViewById(R.id.b21);
        b22 = findViewById(R.id.b22);
        b23 = findViewById(R.id.b23);
        b24 = findViewById(R.id.b24);
        b25 = findViewById(R.id.b25);
        b26 = findViewById(R.id.b26);
        b27 = findViewById(R.id.b27);
        b28 = findViewById(R.id.b28);

        llBottomSheet = findViewById(R.id.bottom_sheet);
        withgirlbg = findViewById(R.id.withgirlbg);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // The sheet cannot be hidden, only collapsed or expanded. onClick and onBackPressed switch
        // it between those two states.
        bottomSheetBehavior.setHideable(false);

        bgview = findViewById(R.id.bgview);
        bgview1 = findViewById(R.id.bgview1);
        hsBackMenus = findViewById(R.id.hsBackMenus);
        hsBackMenus1 = findViewById(R.id.hsBackMenus1);
        stickerrecycle = findViewById(R.id.girlrecycler);
        ll_girlrecycler = findViewById(R.id.ll_girlrecycler);
        // Returning false leaves the touch unconsumed, so after the borders are hidden rel's click
        // listener can still react through the rel case in onClick.
        rel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                removeBorder();
                return false;
            }
        });

    }

    public void init() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        final int heightPixels = displaymetrics.heightPixels;
        // width and height bound the resize of gallery imports in onActivityResult.
        width = displaymetrics.widthPixels - ImageUtils.dpToPx(this, 2);
        height = heightPixels - ImageUtils.dpToPx(this, 107);

        // The foreground comes from the shared Glob.finalBitmap. loadBitmap later overwrites that
        // same field with the composed picture.
        erased_image.setImageBitmap(Glob.finalBitmap);
        erased_image.setOnTouchListener(new MultiTouchListener().enableRotation(true).setMinScale(0.1f));

        // The background tool starts selected.
        imgbackground.setSelected(true);
    }

    /**
     * Every tap on these views goes to onClick, which switches on the view id.
     */
    public void addlistener() {
        colorback.setOnClickListener(this);
        cam1.setOnClickListener(this);
        gal1.setOnClickListener(this);
        imggirl.setOnClickListener(this);
        imgtext.setOnClickListener(this);
        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        b3.setOnClickListener(this);
        b4.setOnClickListener(this);
        b5.setOnClickListener(this);
        b8.setOnClickListener(this);
        b21.setOnClickListener(this);
        b22.setOnClickListener(this);
        b23.setOnClickListener(this);
        b24.setOnClickListener(this);
        b25.setOnClickListener(this);
        b26.setOnClickListener(this);
        b27.setOnClickListener(this);
        b28.setOnClickListener(this);
        imgflip.setOnClickListener(this);
        rel.setOnClickListener(this);
        imgbackground.setOnClickListener(this);
    }

    /**
     * Decodes a drawable resource at full size, keeps it in the bitmap field and shows it as the
     * background. A NullPointerException falls back to bg1.
     */
    public void setBackgroundImage(int resId) {

        try {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            image.setImageBitmap(bitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
            setBackgroundImage(R.drawable.bg1);
        }
    }

    public void onCameraButtonClick() {
        // Installing an empty VM policy turns off VM-level StrictMode checks for the process.
        // These include the check on handing file Uris to other apps, which the KitKat branch
        // below does.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent camera_intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE
        );

        try {
            // The capture goes to photobg.jpg in the external storage root. onActivityResult reads
            // the same path back, so both places must name the same file.
            File file = new File(new File(Environment
                    .getExternalStorageDirectory().getPath(), "photobg.jpg")
                    .toString());

            // Up to KitKat a plain file Uri is passed. Later versions go through FileProvider,
            // whose authority here is the package name plus ".provider" and must match a provider
            // declared with that authority.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                selectedImageUri = Uri.fromFile(file);

            } else {
                selectedImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

            }

            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);

            camera_intent.putExtra("return-data", true);
            // If no app can take pictures, the ActivityNotFoundException is caught and only
            // printed, and no result arrives.
            startActivityForResult(camera_intent, SELECT_PICTURE_FROM_CAMERA);

        } catch (
                ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a chooser for any image type. The reply arrives in onActivityResult with
     * SELECT_PICTURE_FROM_GALLERY.
     */
    public void onGalleryButtonClick() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_PICK);
        startActivityForResult(
                Intent.createChooser(photoPickerIntent, getString(R.string.select_picture)),
                SELECT_PICTURE_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result from either import, or a missing data intent in the gallery case, lands in
        // the catch and shows the import error toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE_FROM_GALLERY) {
                try {
                    // The picked image is resampled against rel1's current width and then fitted
                    // to width and height from init.
                    bitmap = ImageUtils.getResampleImageBitmap(data.getData(), this, rel1.getWidth());
                    if (bitmap == null) {
                        throw new Exception();
                    }
                    bitmap = ImageUtils.resizeBitmap(bitmap, width, height);
                    image.setImageBitmap(bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }

            // The camera writes to the file named in onCameraButtonClick, so the result intent is
            // not read. compressImage decodes and scales that file.
            if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                try {
                    bitmap = compressImage(Uri.fromFile(
                            new File(Environment.getExternalStorageDirectory()
                                    .getPath(), "photobg.jpg")).toString());
                    if (bitmap == null) {
                        throw new Exception();
                    }
                    image.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Only a text made with done is added; a cancelled text screen adds nothing.
        if (requestCode == TEX_REQ && resultCode == RESULT_OK) {
            addText();
        }
    }

    /**
     * This adds the bitmap made by TextActivity as a sticker in rel, with a random id as in
     * addSticker.
     */
    private void addText() {
        stickerImageView= new StickerImageView(this,onTouchSticker);
        stickerImageView.setImageBitmap(TextActivity.finalBitmapText);

        Random rand = new Random();
        view_id = rand.nextInt();
        if (view_id < 0) {
            view_id = view_id - (view_id * 2);
        }
        stickerImageView.setId(view_id);
        stickerviewId.add(view_id);
        stickerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerImageView) v).setControlItemsHidden(false);
            }
        });

        rel.addView(stickerImageView);

    }


    /**
     * Decodes an image file to fit within 95% of the display height and 90% of its width while
     * keeping the aspect ratio. It then turns the image upright using its EXIF orientation.
     */
    public Bitmap compressImage(String imageUri) {
        String filePath = getRealPathFromURI(imageUri);
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // In this first pass only the size is read into options; decodeFile returns no bitmap in
        // this mode.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float maxHeight = getWindowManager().getDefaultDisplay().getHeight() - getWindowManager().getDefaultDisplay().getHeight() / 20;
        float maxWidth = getWindowManager().getDefaultDisplay().getWidth() - getWindowManager().getDefaultDisplay().getWidth() / 10;
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;
        // The image is fitted by the tighter side. Example: a 1080x1920 display gives maxWidth
        // 972, maxHeight 1824 and maxRatio about 0.533. A 3000x4000 photo has ratio 0.75, which is
        // larger, so width becomes 972 and height 0.324 * 4000 = 1296. An equal ratio fills both
        // limits.
        if (imgRatio < maxRatio) {
            imgRatio = maxHeight / actualHeight;
            actualWidth = (int) (imgRatio * actualWidth);
            actualHeight = (int) maxHeight;
        } else if (imgRatio > maxRatio) {
            imgRatio = maxWidth / actualWidth;
            actualHeight = (int) (imgRatio * actualHeight);
            actualWidth = (int) maxWidth;
        } else {
            actualHeight = (int) maxHeight;
            actualWidth = (int) maxWidth;

        }
        // The sample size is computed from the original bounds and the target size. The second
        // pass then decodes the pixels, and a sample size above 1 makes the decoded bitmap smaller
        // than the file.
        options.inSampleSize = ImageLoadingUtils.calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // After the second decode, outWidth and outHeight hold the decoded size, so these ratios
        // map the decoded bitmap onto the target size. Scaling about the centre while drawing the
        // bitmap centred makes it fill scaledBitmap exactly.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            // Any other orientation, including the undefined default for a missing tag, leaves the
            // pixels as they are. If the EXIF read fails, the unrotated bitmap is returned.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // For 90 or 270 degrees the copy has width and height swapped, so 972x1296 becomes
            // 1296x972. Filtering is on to smooth the rotated pixels.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (scaledBitmap == null) {
            Log.d("Tag", "Null");
        } else {
            Log.d("Tag", " Not Null");
        }
        return scaledBitmap;
    }

    /**
     * Turns a Uri string into a file path. When the resolver gives no cursor, the Uri's own path
     * is returned; otherwise the DATA column of the first row is returned.
     */
    public String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Draws the view at its current size into a new bitmap and passes that bitmap to
     * ImageUtils.CropBitmapTransparency. The view must already be laid out, because a zero width
     * or height makes createBitmap throw.
     */
    public Bitmap viewToBitmap(RelativeLayout view) {
        try {
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return ImageUtils.CropBitmapTransparency(bitmap);
        } finally {
            view.destroyDrawingCache();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded bottom sheet. Only a back press with the sheet
        // collapsed asks whether to leave.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            exitdialog();
        }
    }


    /**
     * Writes the bitmap as a JPEG into Glob.Edit_Folder_name under external storage, named with
     * the pattern yyyyMMdd_HHmmss plus ".jpeg", and asks the media scanner to index it. Returns
     * false on any exception and true once the file is written.
     */
    private boolean saveImage(Bitmap finalBitmap) {

        Log.v("TAG", "saveImageInCache is called");

        File myDir = Environment.getExternalStorageDirectory();
        File folder = new File(myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        // mkdirs creates any missing parents and does nothing when the folder already exists.
        folder.mkdirs();
        SimpleDateFormat simpleDateFormatForPhoto = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = simpleDateFormatForPhoto.format(new Date()) + ".jpeg";
        File file = new File(folder, fileName);
        file.renameTo(file);
        // fileUri is only logged. Glob._url gets the plain absolute path, which the scan callback
        // below may replace.
        String fileUri = "file://" + myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        Glob._url = myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        Log.d("cache uri=", fileUri);
        Intent intent;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 100. A failure in writing returns false, so the caller does not go on
            // with a missing or partial file.
            try {
                if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("could not write " + file);
                }
                out.flush();
            } finally {
                out.close();
            }
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);


            // The scan callback runs later and replaces Glob._url and Glob.savedUri. It may arrive
            // after ShareActivity has already started with the path set above.
            MediaScannerConnection.scanFile(this, new String[]{Glob._url}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                public void onMediaScannerConnected() {
                }

                public void onScanCompleted(String path, Uri uri) {

                    Glob._url = path;
                    Glob.savedUri = uri;
                }
            });

            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each case maps one view id to its tool. An id without a case does nothing.
        switch (v.getId()) {
            case R.id.imgtext:
                startActivityForResult(new Intent(this, TextActivity.class), TEX_REQ);
                break;
            // Background tool: shows the background grid, hides the sticker list and moves the
            // highlight to this tool.
            case R.id.imgbackground:
                stickerrecycle.setVisibility(View.GONE);
                ll_girlrecycler.setVisibility(View.GONE);
                bgview.setVisibility(View.VISIBLE);
                bgview1.setVisibility(View.GONE);
                withgirlbg.setVisibility(View.VISIBLE);
                pos = 0;
                // Tapping the tool toggles the sheet: an expanded sheet collapses, and any other
                // state expands.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                colorback.setBackgroundResource(0);
                imgflip.setBackgroundResource(0);
                imgbackground.setBackgroundResource(R.drawable.selectimgg);
                imggirl.setBackgroundResource(0);
                imgbackground.setSelected(true);
                gal1.setSelected(false);
                cam1.setSelected(false);
                colorback.setSelected(false);
                break;
            case R.id.imggirl:
                // Sticker tool: rebuilds the list from the "stickers" asset folder on every tap,
                // shows it and toggles the sheet.
                fillstickerdata("stickers");
                bgview.setVisibility(View.GONE);
                bgview1.setVisibility(View.GONE);
                withgirlbg.setVisibility(View.GONE);
                stickerrecycle.setVisibility(View.VISIBLE);
                ll_girlrecycler.setVisibility(View.VISIBLE);
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                colorback.setBackgroundResource(0);
                imgflip.setBackgroundResource(0);
                imgbackground.setBackgroundResource(0);
                imggirl.setBackgroundResource(R.drawable.selectimgg);
                imgbackground.setSelected(false);
                gal1.setSelected(false);
                cam1.setSelected(false);
                colorback.setSelected(false);
                break;
            // Each thumbnail button sets one bundled drawable as the background through
            // setBackgroundImage.
            case R.id.b21:
                setBackgroundImage(R.drawable.bg7);
                break;
            case R.id.b22:
                setBackgroundImage(R.drawable.bg8);
                break;
            case R.id.b23:
                setBackgroundImage(R.drawable.bg9);
                break;
            case R.id.b24:
                setBackgroundImage(R.drawable.bg10);
                break;
            case R.id.b25:
                setBackgroundImage(R.drawable.bg11);
                break;
            case R.id.b26:
                setBackgroundImage(R.drawable.bg12);
                break;
            case R.id.b27:
                setBackgroundImage(R.drawable.bg13);
                break;
            case R.id.b28:
                setBackgroundImage(R.drawable.bg14);
                break;
            case R.id.b8:
                setBackgroundImage(R.drawable.bg6);
                break;
            case R.id.b1:
                setBackgroundImage(R.drawable.bg1);
                break;
            case R.id.b2:
                setBackgroundImage(R.drawable.bg2);
                break;
            case R.id.b3:
                setBackgroundImage(R.drawable.bg3);
                break;
            case R.id.b4:
                setBackgroundImage(R.drawable.bg4);
                break;
            case R.id.b5:
                setBackgroundImage(R.drawable.bg5);
                break;

            // Color tool: collapses the sheet, highlights itself and opens a color wheel. Only the
            // ok button applies a color; choosing on the wheel alone changes nothing.
            case R.id.colorback:
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setBackgroundResource(R.drawable.selectimgg);
                imgflip.setBackgroundResource(0);
                imgbackground.setBackgroundResource(0);
                imggirl.setBackgroundResource(0);
                imgbackground.setSelected(false);
                gal1.setSelected(false);
                cam1.setSelected(false);
                colorback.setSelected(true);
                ColorPickerDialogBuilder
                        .with(this, R.style.AppDialog)
                        .setTitle("Choose color")
                        .initialColor(getResources().getColor(R.color.white))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        }).setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // The chosen color fills rel, rel's layout params are reset to fill its
                        // parent, and the background bitmap is cleared from image.
                        rel.setBackgroundColor(selectedColor);
                        backcolor = selectedColor;
                        rel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        image.setImageBitmap(null);

                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                        .build()
                        .show();

                break;

            // The gallery and camera tools collapse the sheet and move the highlight before they
            // launch their picker.
            case R.id.gal1:
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setBackgroundResource(0);

                imgflip.setBackgroundResource(0);
                imgbackground.setBackgroundResource(0);
                imggirl.setBackgroundResource(0);
                imgbackground.setSelected(false);
                gal1.setSelected(true);
                cam1.setSelected(false);
                colorback.setSelected(false);
                onGalleryButtonClick();
                break;

            case R.id.cam1:
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setBackgroundResource(0);

                imgflip.setBackgroundResource(0);
                imgbackground.setBackgroundResource(0);
                imggirl.setBackgroundResource(0);

                imgbackground.setSelected(false);
                gal1.setSelected(false);
                cam1.setSelected(true);
                colorback.setSelected(false);
                onCameraButtonClick();
                break;
            case R.id.finaldone:
                // Sticker controls are hidden before the capture so they are not drawn into the
                // saved picture. The capture and save then run in loadBitmap.
                shareBorderLayout.setBackgroundResource(R.drawable.border_share1);
                removeBorder();
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setBackgroundResource(0);

                imgflip.setBackgroundResource(0);
                imgbackground.setBackgroundResource(0);
                imggirl.setBackgroundResource(0);
                new loadBitmap().execute();

                break;

            case R.id.imgflip:
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setBackgroundResource(0);

                imgflip.setBackgroundResource(R.drawable.selectimgg);
                imgbackground.setBackgroundResource(0);
                imggirl.setBackgroundResource(0);
                // Each tap adds 180 degrees to the Y rotation. 180 mirrors the foreground; 360
                // looks the same as 0.
                flipAngle = flipAngle + 180;
                erased_image.setRotationY(flipAngle);
                break;

            // A tap on empty canvas hides all sticker controls.
            case R.id.rel:
                removeBorder();
                break;


        }

    }

    /**
     * Captures rel while a spinner that cannot be cancelled covers the screen, then saves the
     * result and opens ShareActivity.
     */
    class loadBitmap extends AsyncTask<Void, Void, Void> {
        public ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(BackgroundActivity.this);
            mProgressDialog.setMessage("please wait");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        protected Void doInBackground(Void... voids) {
            // The composed picture replaces the foreground in Glob.finalBitmap, and onPostExecute
            // saves that field.
            Glob.finalBitmap = viewToBitmap(rel);
            return null;
        }

        /**
         * The composed bitmap is saved before ShareActivity starts. This activity then finishes,
         * so back from the share screen does not return here. If the save fails, this screen
         * stays and says so.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any exception from dismissing is caught and printed, so the save below still runs.
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!saveImage(Glob.finalBitmap)) {
                Toast.makeText(BackgroundActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(BackgroundActivity.this, ShareActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Blurs the text with a radius of one tenth of the text size; 40 px text gives radius 4.
     * Hardware rendering does not draw mask filters, so the view gets a software layer first.
     */
    public void applyBlurMaskFilter(TextView tv, BlurMaskFilter.Blur blurStyle) {
        float radius = tv.getTextSize() / 10;
        BlurMaskFilter filter = new BlurMaskFilter(radius, blurStyle);
        tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tv.getPaint().setMaskFilter(filter);
    }

    public void addTextView(String text, float dx, float dy, float radius) {
        tvMainText.setText(text);
        tvMainText.setShadowLayer(dx, dy, radius, textColor);

    }
    /**
     * Follows the same steps as addText, but for a bitmap passed in by the caller.
     */
    public void addTextStickerView(Bitmap b){
        stickerImageView= new StickerImageView(this,onTouchSticker);
        stickerImageView.setImageBitmap(b);
        Random rand = new Random();
        view_id = rand.nextInt();
        if (view_id < 0) {
            view_id = view_id - (view_id * 2);
        }
        stickerImageView.setId(view_id);
        stickerviewId.add(view_id);
        stickerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerImageView) v).setControlItemsHidden(false);
            }
        });

        rel.addView(stickerImageView);

    }

    /**
     * When run, posts a task to rel1 that sets a random bundled background.
     */
    class SetImage implements Runnable {

        class ImageSetting implements Runnable {
            ImageSetting() {
            }

            @Override
            public void run() {
                // (int)(Math.random() * 25) + 1 gives 1 to 25, so 0.5 yields "bg13". getIdentifier
                // returns 0 when no drawable has that name.
                String name = "bg" + ((int) (Math.random() * 25.0d) + 1);
                setBackgroundImage(getResources().getIdentifier(name, "drawable", BackgroundActivity.this.getPackageName()));
            }
        }

        SetImage() {
        }

        @Override
        public void run() {
            rel1.post(new ImageSetting());
        }
    }

    /**
     * Finds the bounding box of all pixels whose alpha is not zero and returns a padded crop of
     * it, or null for a fully transparent bitmap.
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        // Scans every pixel. The start values (width, height, -1, -1) let the first visible pixel
        // set all four bounds.
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // If no pixel had nonzero alpha, the maxima stay below the minima. Otherwise the crop
        // starts 10 pixels up and left of the bounds and is 20 wider and taller than max minus
        // min. For example, bounds x 20..59 and y 30..49 give origin (10, 20) and size 59 by 39.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX - 10, minY - 10, (maxX - minX) + 20, (maxY - minY) + 20);

    }

    /**
     * Asks before leaving. The dialog ignores back and outside touches, so only its two buttons
     * close it.
     */
    public void exitdialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button yesbtn = dialog.findViewById(R.id.yesexit);
        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // super.onBackPressed is called directly, because this class's own onBackPressed
                // would open the dialog again.
                BackgroundActivity.super.onBackPressed();
            }

        });

        Button nobtn = dialog.findViewById(R.id.noexit);

        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No keeps the user on this screen and sets RESULT_CANCELED as the result reported
                // when this activity later finishes.
                setResult(RESULT_CANCELED);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
