/*
 * Starts the editing flow by letting the user pick a photo from a gallery app. The picked image is
 * decoded no wider than the screen and stored in Glob.finalBitmap, then CropActivity is started. A
 * cancelled pick or an unreadable picture only shows a toast.
 */
package ixrenex.autocutpaste.photocut.SplashExitdigitalPA;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ixrenex.autocutpaste.photocut.Act.CropActivity;
import ixrenex.autocutpaste.photocut.Act.My_Creation_Activity;
import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;
import ixrenex.autocutpaste.photocut.Util.ImageUtils;

/**
 * The launcher: Start picks a photo and opens it in CropActivity; My Creation lists the saved
 * pictures.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that tells this pick's result apart from others in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_creation).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE);
        } else {
            startActivity(new Intent(this, My_Creation_Activity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        // A cancelled pick and a result without a Uri are treated like a failed decode, so the one
        // null check below covers all three.
        Bitmap picked = resultCode == RESULT_OK && data != null && data.getData() != null
                ? ImageUtils.getResampleImageBitmap(data.getData(), this, getResources().getDisplayMetrics().widthPixels)
                : null;
        if (picked == null) {
            Toast.makeText(this, R.string.import_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before CropActivity starts, so the next screen finds the picture in place.
        Glob.finalBitmap = picked;
        startActivity(new Intent(this, CropActivity.class));
    }
}
