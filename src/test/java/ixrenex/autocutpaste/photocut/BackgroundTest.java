/*
 * Drives BackgroundActivity under Robolectric by clicking its views and feeding it activity
 * results. Each test first calls open, which seeds Glob.finalBitmap with a cut-out and starts the
 * screen. The tests then check backgrounds from a preset, the colour wheel, the gallery and the
 * camera, as well as the flip and bottom-sheet controls. The save helper follows the Done path
 * until the activity finishes, then starts My_Creation_Activity so its static IMAGE_GALLERY can be
 * checked, and later tests reuse it before following on to ShareActivity. Static state ties the
 * screens together: Glob._url carries the saved path between them, and the FileProvider cache must
 * be cleared before every start.
 */
package ixrenex.autocutpaste.photocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ixrenex.autocutpaste.photocut.Act.BackgroundActivity;
import ixrenex.autocutpaste.photocut.Act.My_Creation_Activity;
import ixrenex.autocutpaste.photocut.Act.ShareActivity;
import ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    static BackgroundActivity open() throws Exception {
        // FileProvider keeps the roots it found in a static map, but each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is made accessible and read with get(null);
        // without the clear, a root cached during an earlier test could map files against storage
        // that no longer belongs to this one.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The cut-out must be in Glob.finalBitmap before the activity starts, because the test
        // hands the screen its picture through that static.
        Glob.finalBitmap = T.picture(60, 60, Color.TRANSPARENT, Color.BLUE);
        return T.start(BackgroundActivity.class);
    }

    /**
     * Returns null when no drawable is set; any drawable that is not a BitmapDrawable, such as a
     * ColorDrawable, would throw ClassCastException here.
     */
    static Bitmap shown(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Done: waits for the save, checks the saved JPEG is listed in My Creation, and returns it. */
    static Bitmap save(BackgroundActivity a) throws Exception {
        // A preset background, so the JPEG is larger than the 1 KB My Creation asks for.
        a.findViewById(R.id.b3).performClick();
        // The test treats isFinishing as the sign that the save has ended, so it waits on it
        // rather than idling once; doneThatCannotWriteStaysAndSaysSo shows that a failed save
        // leaves the screen open.
        a.findViewById(R.id.finaldone).performClick();
        T.waitFor(a::isFinishing);
        File saved = new File(Glob._url);
        // The JPEG must sit directly in Edit_Folder_name under external storage, which is the same
        // folder StartTest fills for My Creation.
        assertEquals(new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name), saved.getParentFile());
        My_Creation_Activity creation = T.start(My_Creation_Activity.class);
        // IMAGE_GALLERY is read only after My_Creation_Activity has started, so the contains check
        // depends on that start even though the creation variable is not used further.
        assertTrue(My_Creation_Activity.IMAGE_GALLERY.contains(Glob._url));
        return BitmapFactory.decodeFile(Glob._url);
    }

    @Test
    public void presetShowsItsBackground() throws Exception {
        BackgroundActivity a = open();
        a.findViewById(R.id.b3).performClick();
        // Clicking b3 places its preset in a.image; one pixel near the corner is compared with the
        // exact ARGB value the preset is expected to produce.
        assertEquals(0xFF8E24AA, shown(a.image).getPixel(5, 5));
    }

    /**
     * Depth-first search that returns the first ColorPickerView in the tree, or null if the tree
     * holds none.
     */
    private static ColorPickerView find(View v) {
        if (v instanceof ColorPickerView) {
            return (ColorPickerView) v;
        }
        // Putting the instanceof test in the loop condition makes a leaf view end the walk without
        // a separate cast check.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ColorPickerView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the colour dialog, touches the wheel at dx right of its centre and presses button. */
    private static int pick(BackgroundActivity a, float dx, int button) {
        a.findViewById(R.id.colorback).performClick();
        // Idling lets the dialog show before getLatestDialog reads it.
        T.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(dialog.getWindow().getDecorView());
        // Touches the wheel dx pixels right of its centre at mid-height, so the selection moves
        // away from whatever the centre gives.
        T.stroke(wheel, wheel.getWidth() / 2f + dx, wheel.getHeight() / 2f);
        dialog.getButton(button).performClick();
        T.idle();
        // The selection is read after the button has been pressed, so the caller gets the wheel's
        // colour whether the dialog was accepted or cancelled.
        return wheel.getSelectedColor();
    }

    @Test
    public void colourPaintsTheBackgroundOnOkOnly() throws Exception {
        BackgroundActivity a = open();
        a.findViewById(R.id.b3).performClick();
        // Cancelling must leave rel with no background at all, even after a preset was chosen.
        pick(a, 60, DialogInterface.BUTTON_NEGATIVE);
        assertNull(a.rel.getBackground());
        int chosen = pick(a, 60, DialogInterface.BUTTON_POSITIVE);
        assertNotEquals(Color.WHITE, chosen);
        // On OK, the chosen colour becomes a ColorDrawable on rel and the b3 preset image is
        // cleared, so only one kind of background shows at a time.
        assertEquals(chosen, ((ColorDrawable) a.rel.getBackground()).getColor());
        assertNull(shown(a.image));
    }

    @Test
    public void galleryImportFitsTheScreen() throws Exception {
        BackgroundActivity a = open();
        a.findViewById(R.id.gal1).performClick();
        // The result is delivered against the same chooser intent, so the activity's request
        // matching sees the request it made.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        File file = T.write(T.picture(600, 300, Color.GREEN, Color.RED), new File(a.getCacheDir(), "bg.jpg"), Bitmap.CompressFormat.JPEG);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Bitmap bg = shown(a.image);
        // The 600 x 300 import must fit within the width and height the activity holds and keep
        // its 2:1 shape to within 2 px; a fit 360 px wide, for example, must come out about 180 px
        // high.
        assertTrue(bg.getWidth() <= a.width && bg.getHeight() <= a.height);
        assertEquals(bg.getWidth(), 2 * bg.getHeight(), 2);
        // An OK result that carries no data URI must show import_error instead of loading
        // anything.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(a.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraImportTurnsByExif() throws Exception {
        BackgroundActivity a = open();
        a.findViewById(R.id.cam1).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent names its output as a content URI from the app's FileProvider
        // authority that ends in photobg.jpg.
        assertEquals("ixrenex.autocutpaste.photocut.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/photobg.jpg"));
        // The photo is written to the file that URI points at before the result arrives, because
        // the result brings no data of its own.
        File photo = T.write(T.picture(90, 100, Color.GREEN, Color.RED),
                new File(Environment.getExternalStorageDirectory(), "photobg.jpg"), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 means the image must be turned 90° clockwise to display, so the 90 x
        // 100 portrait has to come back wider than it is tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // With null data, the activity can only read the photo from the file it named in the
        // capture intent.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap bg = shown(a.image);
        // Turned a quarter: the 90 x 100 photo lies on its side, its width fitted to the screen's.
        assertTrue(bg.getWidth() > bg.getHeight());
        assertTrue(bg.getHeight() <= a.getWindowManager().getDefaultDisplay().getWidth());
    }

    @Test
    public void flipMirrorsTheCutOut() throws Exception {
        BackgroundActivity a = open();
        a.findViewById(R.id.imgflip).performClick();
        // Each flip adds 180 to rotationY rather than toggling it, so a second tap gives 360, not
        // 0.
        assertEquals(180f, a.erased_image.getRotationY(), 0f);
        a.findViewById(R.id.imgflip).performClick();
        assertEquals(360f, a.erased_image.getRotationY(), 0f);
    }

    @Test
    public void backgroundTabTogglesTheSheetAndBackClosesItFirst() throws Exception {
        BackgroundActivity a = open();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(a.findViewById(R.id.bottom_sheet));
        // Tapping the background tab moves the sheet through expanded, collapsed and expanded
        // again; the two-second idle lets each settle before its state is read.
        for (int state : new int[]{BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_EXPANDED}) {
            a.findViewById(R.id.imgbackground).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(state, sheet.getState());
        }
        // While the sheet is open, back must only collapse it and must not leave the screen.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        T.exitDialog(a);
    }

    @Test
    public void doneSavesSharesAndListsTheComposition() throws Exception {
        BackgroundActivity a = open();
        // rel's width is read before saving because the saved picture is trimmed to this square
        // area, so the width is the expected size in both directions.
        int width = a.rel.getWidth();
        Bitmap saved = save(a);
        // Trimmed to the square background, with the cut-out in its middle.
        assertEquals(width, saved.getWidth());
        assertEquals(width, saved.getHeight());
        // The centre pixel comes from the blue cut-out and the corner pixel from the background,
        // which shows the cut-out was placed in the middle.
        assertTrue(Color.blue(saved.getPixel(width / 2, width / 2)) > 200);
        assertTrue(Color.red(saved.getPixel(3, 3)) > 120);

        ShareActivity share = T.follow(a, ShareActivity.class);
        // ShareActivity must show the same saved picture at full width in iv_saved.
        assertEquals(width, shown((ImageView) share.findViewById(R.id.iv_saved)).getWidth());
        share.findViewById(R.id.btn_share).performClick();
        // btn_share starts a chooser whose EXTRA_INTENT holds the real ACTION_SEND, which shares
        // the JPEG through the provider URI and names the file saved in Glob._url.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ixrenex.autocutpaste.photocut.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(Glob._url).getName()));
    }

    @Test
    public void doneThatCannotWriteStaysAndSaysSo() throws Exception {
        BackgroundActivity a = open();
        // A file stands where the pictures' folder goes, so the picture cannot be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name).createNewFile());
        a.findViewById(R.id.finaldone).performClick();
        // The wait ends on either outcome, so a save that wrongly succeeds fails the assertions
        // below instead of timing out.
        T.waitFor(() -> ShadowToast.getLatestToast() != null || a.isFinishing());
        assertEquals(a.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
        // A failed write keeps the user on the screen and starts no ShareActivity.
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
