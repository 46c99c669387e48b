/*
 * Shows the images saved in the app's edit folder on external storage as a two-column grid. A
 * tapped item opens full screen in a dialog. onCreate fills the static IMAGE_GALLERY list through
 * listAllImages before giving that list to Galleryadapter. The adapter reports taps back through
 * the GallryClick callback, onalbumclick, whose position indexes the same list.
 */
package ixrenex.autocutpaste.photocut.Act;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ixrenex.autocutpaste.photocut.Adapter.Galleryadapter;
import ixrenex.autocutpaste.photocut.Interface.GallryClick;
import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

import java.io.File;
import java.util.ArrayList;

public class My_Creation_Activity extends AppCompatActivity implements GallryClick {

    /**
     * Index of the last tapped item; it indexes IMAGE_GALLERY.
     */
    public static int pos;
    /**
     * Static, so it outlives this activity; onCreate clears it before refilling so reopening the
     * screen does not duplicate entries.
     */
    public static ArrayList<String> IMAGE_GALLERY = new ArrayList<String>();
    private RecyclerView lv;
    private Galleryadapter galleryAdapter;
    private ImageView fback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__creation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        lv = findViewById(R.id.gridview);
        fback = findViewById(R.id.fback);
        IMAGE_GALLERY.clear();
        // The folder is the external storage root plus Glob.Edit_Folder_name.
        listAllImages(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/"+ Glob.Edit_Folder_name +"/"));
        lv.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        lv.setItemAnimator(new DefaultItemAnimator());
        galleryAdapter = new Galleryadapter(this, IMAGE_GALLERY,this);
        lv.setAdapter(galleryAdapter);
        fback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    /**
     * Adds each qualifying path to IMAGE_GALLERY, walking the listFiles array from last to first.
     * listFiles guarantees no order, so the grid order follows whatever the file system returns. A
     * missing or unreadable folder yields null and leaves the list empty.
     */
    private void listAllImages(File dir) {
        File[] filelist = dir.listFiles();
        if (filelist != null) {
            for (int i = filelist.length - 1; i>= 0; i--) {

                String path = filelist[i].toString();
                File image = filelist[i];
                Log.d(image.length() + "", image.length() + "");
                // Files of 1024 bytes or less are left out of the list; they are only logged, not
                // removed from disk.
                if (image.length() > 1024) { // 1 KB
                    // A substring test, so any name containing .jpg, .png or .jpeg anywhere
                    // qualifies, and case must match exactly.
                    if (image.toString().contains(".jpg") || image.toString().contains(".png")
                            || image.toString().contains(".jpeg")) {
                        IMAGE_GALLERY.add(path);
                    }
                } else {
                    Log.e("Invalid Image", "Delete Image");
                }
                System.out.println(path);
            }

        } else {
            System.out.println("Empty Folder");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onalbumclick(int pos) {
        galleryAdapter.getItemId(pos);
        // Stores the tapped position in the static field so other code can read which image was
        // opened.
        My_Creation_Activity.pos = pos;
        final Dialog dialog1 = new Dialog(My_Creation_Activity.this, android.R.style.Theme_Translucent);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog1.setContentView(R.layout.activity_full_screen_view);
        // Sizes the dialog to the full display in pixels so the image fills the screen.
        dialog1.getWindow().setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Touching outside the content is the only dismissal set up here.
        dialog1.setCanceledOnTouchOutside(true);
        ImageView iv_image = dialog1.findViewById(R.id.iv_image);
        iv_image.setImageURI(Uri.parse(IMAGE_GALLERY.get(pos)));
        dialog1.show();
    }
}
