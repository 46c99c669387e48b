/*
 * Lets the user crop the shared bitmap in Glob.finalBitmap with a free or fixed aspect ratio,
 * rotate it, and pass the result on. On save the cropped image is written back to
 * Glob.finalBitmap. When there is no connection it goes straight to CropImgActivity. When online,
 * a dialog offers that manual path or an automatic one: the click fills map and byteMap, then
 * RetrieveFeedTask sends them as multipart form data through post, turns the base64 "body_image"
 * field of the JSON reply into a bitmap, stores it in Glob.finalBitmap and opens EraseActivity1.
 * The static dialog is created by the task and updated by post through setPercent, so post depends
 * on onPreExecute having run first.
 */
package ixrenex.autocutpaste.photocut.Act;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import ixrenex.autocutpaste.photocut.FreeHandCrop.CropImgActivity;
import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * One click handler serves every button of the screen; onClick tells them apart by view id.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView back, btn_save, btn_undo;
    CropImageView crop_imageview;

    LinearLayout bb1,crop11, crop34, crop43, crop169, crop916, free;
    TextView txtfree, txtcrop11, txtcrop34, txtcrop43, txtcrop169, txtcrop916;
    private Animation zoomin;
    private Dialog d1;

    private Uri mCropImageUri;
    /**
     * Computed once when the class loads and shared by every request, so the boundary in the
     * Content-Type header always matches the delimiters written into the body.
     */
    private static String boundaryString = getBoundary();
    /**
     * Static so the static post and setPercent can reach it; onPreExecute assigns it and
     * onPostExecute sets it back to null.
     */
    private static ProgressDialog dialog;
    private Bitmap decodedBitmap;

    /**
     * Grows by 90 on each rotate tap and is never reset, so after three taps it is 270 and after
     * four it is 360.
     */
    private int angle = 0;
    private boolean flag = false;

    String url = "https://api-us.faceplusplus.com/humanbodypp/v2/segment";

    /**
     * Text form fields for the upload; filled in the automatic-path click just before
     * RetrieveFeedTask starts.
     */
    HashMap<String, String> map;
    /**
     * File parts for the upload, keyed by form field name; each value is sent as raw bytes.
     */
    HashMap<String, byte[]> byteMap;


    /**
     * init must run before setImageBitmap because it is what assigns crop_imageview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        init();
        crop_imageview.setImageBitmap(Glob.finalBitmap);

        btn_save.setOnClickListener(this);
        btn_undo.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    /**
     * Builds a 32-character multipart boundary, picking each character at random from the alphabet
     * string.
     */
    private static String getBoundary() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 32; i++) {
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-".charAt(random.nextInt(63)));
        }
        return sb.toString();
    }

    /**
     * URL-encodes with UTF-8; for the single space passed in post this yields "+", which becomes
     * the filename of each file part.
     */
    private static String encode(String value) throws Exception {

        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Called from the worker thread inside post; it needs dialog to have been assigned by
     * onPreExecute.
     */
    private static void setPercent(int value) {

        dialog.setProgress(value);
    }

    /**
     * Response Content-Length from the most recent post call, used as the denominator of the
     * progress percentage.
     */
    private static int fileLength = 0;

    /**
     * Writes each params entry as a text part, then each files entry as a file part, then the
     * closing delimiter, and reads the whole response body into a byte array. A null or empty
     * files map skips the file parts, but params is iterated directly and so must not be null.
     * Exceptions propagate to the caller.
     */
    protected static byte[] post(final String urlStr, final HashMap<String, String> params, final HashMap<String, byte[]> files) throws Exception {

        URL url = new URL(urlStr);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setDoOutput(true);// 允许输出
        conn.setUseCaches(false);// 不使用Cache
        conn.setRequestMethod("POST");
        // Allows 50 seconds to connect and 100 seconds to read the reply.
        conn.setConnectTimeout(50000);
        conn.setReadTimeout(100000);
        conn.setRequestProperty("accept", "*/*");
        // The boundary named here must be the same string used for every delimiter line below, or
        // the server cannot split the parts.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);

        conn.setRequestProperty("connection", "Keep-Alive");
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible;MSIE 6.0;Windows NT 5.1;SV1)");

        DataOutputStream os = new DataOutputStream(conn.getOutputStream());

        // Each text part is a delimiter line, a Content-Disposition line naming the field by its
        // key, an empty line, and then the value followed by CRLF.
        for (Map.Entry<String, String> entry : params.entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();

            // 第一行
            os.writeBytes("--" + boundaryString + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
            // 第二行，留空
            os.writeBytes("\r\n");
            os.writeBytes(value + "\r\n");
        }

        // 发送文件数据
        if (files != null && files.size() > 0) {
            // The map key becomes the form field name, so the "image_file" entry added in onClick
            // is sent under that name.
            for (Map.Entry<String, byte[]> file : files.entrySet()) {

                // 第一行
                os.writeBytes("--" + boundaryString + "\r\n");
                os.writeBytes("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + encode(" ") + "\"\r\n");
                // 第二行，留空
                os.writeBytes("\r\n");
                // The bytes go out unencoded and are closed off with CRLF before the next
                // delimiter.
                os.write(file.getValue());
                os.writeBytes("\r\n");
            }
        }

        // 结束
        os.writeBytes("--" + boundaryString + "--" + "\r\n");
        // The closing delimiter ends in "--", which marks the end of the multipart body for the
        // server.
        os.writeBytes("\r\n");
        os.flush();
        // Closing the stream completes the request body before the response is read.
        os.close();

        // The status is only logged; for error statuses getInputStream throws IOException, which
        // reaches doInBackground's catch.
        String code = "" + conn.getResponseCode();
        Log.e("Code ", code);
        InputStream inputStream = conn.getInputStream();

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;

        fileLength = conn.getContentLength();
        long total = 0;

        // Reads in 4096-byte chunks and reports the percentage after each one; for example, 8192
        // bytes read of a 40960-byte body gives 8192*100/40960 = 20. total is a long, so total*100
        // is computed in long arithmetic.
        while ((n = inputStream.read(buffer)) != -1) {

            total += n;
            result.write(buffer, 0, n);
            Log.e("time", "time" + (int) (total * 100 / fileLength));
            setPercent((int) (total * 100 / fileLength));
        }

        byte[] data = result.toByteArray();
        Log.e("bytes", "" + result.toByteArray());
        inputStream.close();
        return data;
    }

    /**
     * Looks up the views and registers this activity as the listener for the six ratio buttons;
     * the save, rotate and back buttons are registered in onCreate.
     */
    private void init() {    //    Instantiate objects.

        zoomin = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);

        crop_imageview = findViewById(R.id.crop_imageview);

        back = findViewById(R.id.back);
        btn_save = findViewById(R.id.btn_save);
        bb1= findViewById(R.id.bb1);
        btn_undo = findViewById(R.id.btn_undo);

        free = findViewById(R.id.free);
        crop11 = findViewById(R.id.crop11);
        crop34 = findViewById(R.id.crop34);
        crop43 = findViewById(R.id.crop43);
        crop169 = findViewById(R.id.crop169);
        crop916 = findViewById(R.id.crop916);

        free.setOnClickListener(this);
        crop11.setOnClickListener(this);
        crop34.setOnClickListener(this);
        crop43.setOnClickListener(this);
        crop169.setOnClickListener(this);
        crop916.setOnClickListener(this);

        txtfree = findViewById(R.id.txtfree);
        txtcrop11 = findViewById(R.id.txtcrop11);
        txtcrop34 = findViewById(R.id.txtcrop34);
        txtcrop43 = findViewById(R.id.txtcrop43);
        txtcrop169 = findViewById(R.id.txtcrop169);
        txtcrop916 = findViewById(R.id.txtcrop916);

    }

    /**
     * Runs the upload off the main thread and reads map and byteMap from the enclosing activity.
     */
    public class RetrieveFeedTask extends AsyncTask<Void, Integer, Void> {

        RetrieveFeedTask() {
        }

        @Override
        public void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the dialog exists by the time post
            // calls setPercent.
            dialog = new ProgressDialog(CropActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle("Please wait..");
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {

            // Starts empty so that a failed post leaves an empty array; parsing that array as JSON
            // then throws, and the "Failed!" toast is shown.
            byte[] imagebyte = new byte[0];
            try {
                imagebyte = post(url, map, byteMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Expects a JSON object whose "body_image" string holds a base64 image; getString
                // throws when the field is missing, which leads to the same toast path.
                JSONObject jsonObject = new JSONObject(new String(imagebyte));
                String bodyImage = jsonObject.getString("body_image");
                Log.e("Str", bodyImage);
                byte[] imageAsBytes = Base64.decode(bodyImage, Base64.DEFAULT);
                decodedBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                Log.e("bitmap", String.valueOf(decodedBitmap));

                // The decoded image replaces the shared bitmap before EraseActivity1 is started,
                // and finish removes this activity from the back stack.
                Glob.finalBitmap = decodedBitmap;
                startActivity(new Intent(CropActivity.this, EraseActivity1.class));
                finish();

            } catch (Exception ex) {
                // Toasts have to be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CropActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                });
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground in every case, success or failure. Any
         * exception while dismissing is swallowed, and dialog ends up null on every path.
         */
        @Override
        public void onPostExecute(Void Result) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {

            } catch (Throwable e) {
                dialog = null;
            }
            dialog = null;
        }
    }

    /**
     * Handles the result of an image pick or capture, but only when it is RESULT_OK. On API 23 and
     * above, when read permission is missing and opening the URI fails in the way
     * isUriRequiresPermissions detects, the URI is saved in mCropImageUri and loading waits for
     * onRequestPermissionsResult. Otherwise the image loads at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri imageUri = getPickImageResultUri(data);
            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            boolean requirePermissions = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    isUriRequiresPermissions(imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                requirePermissions = true;
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
            if (!requirePermissions) {
                crop_imageview.setImageUriAsync(imageUri);
            }
        }
    }

    /**
     * The requestCode is not checked. The single requested permission is judged by the first grant
     * result, and the saved URI is loaded only if it is non-null and granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            crop_imageview.setImageUriAsync(mCropImageUri);
        } else {
            Toast.makeText(this, "Required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uri of the camera output file in the external cache dir, or null if there is none.
     */
    private Uri getCaptureImageOutputUri() {
        // Always names the same file in the external cache directory; the result is null when that
        // directory is unavailable.
        Uri outputFileUri = null;
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }

    /**
     * Get the URI of the picked image.<br/>
     * Will return the correct URI for camera and gallery image.<br/>
     *
     * @param data the returned data of the activity result
     */
    public Uri getPickImageResultUri(Intent data) {
        // Defaults to the camera case, so null data or data without a URI yields the capture file
        // URI; otherwise only an IMAGE_CAPTURE action counts as camera and any other action
        // returns data.getData().
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    /**
     * Test if we can open the given Android URI to test if permission required error is thrown.<br>
     * Only relevant API version 23 and above.
     */
    public boolean isUriRequiresPermissions(Uri uri) {
        // Returns true only when opening fails with a FileNotFoundException whose cause is an
        // ErrnoException; success and every other failure return false.
        try {
            ContentResolver resolver = getContentResolver();
            InputStream stream = resolver.openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rotates around the origin with a matrix, and createBitmap places the result in a bitmap
     * sized to fit, with filtering on; a 400x300 source turned 90 degrees comes back 300x400.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.back:
                super.onBackPressed();
                break;

            // Changes the save bar's background and crops at a requested size of 500 by 500.
            // Storing the crop in Glob.finalBitmap before either path means both the manual and
            // automatic routes start from the cropped image.
            case R.id.btn_save:
                bb1.setBackgroundResource(R.drawable.border_share1);
                Glob.finalBitmap = crop_imageview.getCroppedImage(500, 500);

                if (isOnline()) {

                    // The dialog is kept in d1 so the two inner listeners can dismiss it before
                    // leaving.
                    d1 = new Dialog(this);
                    d1.setContentView(R.layout.selectmanualdialog);
                    d1.setCancelable(true);
                    d1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d1.show();

                    ImageView manual = d1.findViewById(R.id.manualbg);
                    ImageView auto = d1.findViewById(R.id.autobg);

                    manual.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d1.dismiss();
                            Intent intent=new Intent(CropActivity.this, CropImgActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    auto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d1.dismiss();
                            // The cropped bitmap is compressed to JPEG at quality 80, and those
                            // bytes become the image_file part of the upload.
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            Glob.finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            byte[] b = out.toByteArray();

                            map = new HashMap<>();
                            byteMap = new HashMap<>();

                            // The credentials travel as ordinary text form fields, one part each.
                            map.put("api_key", "YOUR_API_KEY");
                            map.put("api_secret", "YOUR_API_SECRET");

                            byteMap.put("image_file", b);
                            try {
                                // execute runs onPreExecute at once on this thread and
                                // doInBackground on a worker thread.
                                new RetrieveFeedTask().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } else {

                    // With no connection the manual editor opens directly and this activity
                    // closes.
                    startActivity(new Intent(CropActivity.this, CropImgActivity.class));
                    finish();
                }
                break;

            // Free mode turns off the fixed ratio and clears any set ratio. Each ratio case
            // recolors all six labels so only the chosen one uses colorPrimary.
            case R.id.free:
                crop_imageview.setFixedAspectRatio(false);
                crop_imageview.clearAspectRatio();
                txtfree.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtcrop11.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop34.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop43.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop169.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop916.setTextColor(getResources().getColor(R.color.lightblk));

                break;

            // Each fixed-ratio case enables fixing, clears the previous ratio and then sets its
            // own width-to-height pair.
            case R.id.crop11:
                crop_imageview.setFixedAspectRatio(true);
                crop_imageview.clearAspectRatio();
                crop_imageview.setAspectRatio(1, 1);//Set custom 1:1 aspect ratio.
                txtfree.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop11.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtcrop34.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop43.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop169.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop916.setTextColor(getResources().getColor(R.color.lightblk));
                break;

            case R.id.crop34:
                crop_imageview.setFixedAspectRatio(true);
                crop_imageview.clearAspectRatio();
                crop_imageview.setAspectRatio(3, 4);
                txtfree.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop11.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop34.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtcrop43.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop169.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop916.setTextColor(getResources().getColor(R.color.lightblk));
                break;

            case R.id.crop43:
                crop_imageview.setFixedAspectRatio(true);
                crop_imageview.clearAspectRatio();
                crop_imageview.setAspectRatio(4, 3);
                txtfree.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop11.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop34.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop43.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtcrop169.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop916.setTextColor(getResources().getColor(R.color.lightblk));
                break;

            case R.id.crop169:
                crop_imageview.setFixedAspectRatio(true);
                crop_imageview.clearAspectRatio();
                crop_imageview.setAspectRatio(16, 9);
                txtfree.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop11.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop34.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop43.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop169.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtcrop916.setTextColor(getResources().getColor(R.color.lightblk));
                break;

            case R.id.crop916:
                crop_imageview.setFixedAspectRatio(true);
                crop_imageview.clearAspectRatio();
                crop_imageview.setAspectRatio(9, 16);
                txtfree.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop11.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop34.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop43.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop169.setTextColor(getResources().getColor(R.color.lightblk));
                txtcrop916.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;

            // Rotates the unchanged Glob.finalBitmap by the accumulated angle, not the image
            // currently shown, so taps show it at 90, 180, 270 and so on. Only the view's image
            // changes, and save crops from that view.
            case R.id.btn_undo:
                angle = angle + 90;
                Bitmap rotatedBitmap = rotateImage(Glob.finalBitmap, angle);
                crop_imageview.setImageBitmap(rotatedBitmap);

                break;


        }

    }

    /**
     * Counts a network that is still connecting as online; with no active network the result is
     * false.
     */
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The yes button calls the superclass onBackPressed directly, skipping this class's override
     * so the dialog is not shown again. The no button sets RESULT_CANCELED and only closes the
     * dialog. The dialog cannot be cancelled by tapping outside it.
     */
    public void exitdialog() {

        final Dialog dialog = new Dialog(CropActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button yes = dialog.findViewById(R.id.yesexit);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                CropActivity.super.onBackPressed();
            }
        });
        Button no = dialog.findViewById(R.id.noexit);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Every system back press asks for confirmation, while the on-screen back button calls the
     * superclass directly and leaves without asking.
     */
    @Override
    public void onBackPressed() {
        exitdialog();
    }

}
