/*
 * Displays the last saved picture and lets the user send it to another app through the system
 * share chooser. The file path comes from Glob._url, which must be set before this screen starts.
 * The share button turns that path into a content Uri that the receiving app is allowed to read.
 */
package ixrenex.autocutpaste.photocut.Act;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

import java.io.File;

/**
 * Shows the picture saved at Glob._url and shares it as an image.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(BitmapFactory.decodeFile(Glob._url));
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(Glob._url));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this grant, the chosen app could not open the content Uri.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
