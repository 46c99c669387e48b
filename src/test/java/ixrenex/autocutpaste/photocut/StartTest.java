package ixrenex.autocutpaste.photocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ixrenex.autocutpaste.photocut.Act.CropActivity;
import ixrenex.autocutpaste.photocut.Act.My_Creation_Activity;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.StartActivity;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startPicksAPhotoIntoCrop() throws Exception {
        StartActivity start = T.start(StartActivity.class);
        start.findViewById(R.id.btn_start).performClick();
        Intent pick = shadowOf(start).getNextStartedActivity();
        assertEquals("image/*", pick.getType());

        // A cancelled result with null data must start nothing and only toast.
        shadowOf(start).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(start.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());

        Bitmap photo = T.picture(80, 60, Color.WHITE, Color.RED);
        File file = T.write(photo, new File(start.getCacheDir(), "photo.png"), Bitmap.CompressFormat.PNG);
        start.findViewById(R.id.btn_start).performClick();
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // sameAs compares size and every pixel, so the lossless PNG must come back exactly as
        // written.
        assertTrue(photo.sameAs(Glob.finalBitmap));
        T.follow(start, CropActivity.class);
    }

    @Test
    public void myCreationListsSavedPictures() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name);
        Bitmap big = T.picture(200, 200, Color.BLUE, Color.YELLOW);
        T.write(big, new File(dir, "a.jpeg"), Bitmap.CompressFormat.JPEG);
        T.write(big, new File(dir, "b.jpeg"), Bitmap.CompressFormat.JPEG);
        // The 1 x 1 PNG and the 2048-byte text file must both be left out, so only the two JPEGs
        // are listed.
        T.write(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), new File(dir, "tiny.png"), Bitmap.CompressFormat.PNG);
        FileOutputStream txt = new FileOutputStream(new File(dir, "notes.txt"));
        txt.write(new byte[2048]);
        txt.close();
        File[] listed = dir.listFiles();

        StartActivity start = T.start(StartActivity.class);
        start.findViewById(R.id.btn_creation).performClick();
        My_Creation_Activity creation = T.follow(start, My_Creation_Activity.class);
        RecyclerView grid = creation.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getItemCount());
        ArrayList<String> expected = new ArrayList<>();
        // The expected order is the reverse of listFiles, keeping only .jpeg paths.
        for (int i = listed.length - 1; i >= 0; i--) {
            if (listed[i].getName().endsWith(".jpeg")) {
                expected.add(listed[i].getPath());
            }
        }
        assertEquals(expected, My_Creation_Activity.IMAGE_GALLERY);

        // Tapping the second cell must set pos to 1 and show the picture in iv_image.
        grid.getChildAt(1).performClick();
        T.idle();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertEquals(1, My_Creation_Activity.pos);
        ImageView shown = full.findViewById(R.id.iv_image);
        assertTrue(shown.getDrawable() != null);

        // fback closes only My Creation; the start screen beneath it stays open.
        creation.findViewById(R.id.fback).performClick();
        assertTrue(creation.isFinishing());
        assertFalse(start.isFinishing());
    }
}
