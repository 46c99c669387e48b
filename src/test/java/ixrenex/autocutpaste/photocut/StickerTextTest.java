/*
 * Robolectric tests of the sticker and text tools in BackgroundActivity. Each test opens the
 * activity through BackgroundTest.open and adds stickers by tapping entries of the sticker list.
 * It then drives them with synthetic touches from T.stroke and checks the view tree and the
 * bitmaps. A sticker is read as a StickerImageView: child 0 is its image view, and child 1 is the
 * control layer, which is visible while the sticker is selected and removes the sticker when
 * clicked. The text test round-trips TextActivity through its activity result.
 */
package ixrenex.autocutpaste.photocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ixrenex.autocutpaste.photocut.Act.BackgroundActivity;
import ixrenex.autocutpaste.photocut.Text.TextActivity;
import ixrenex.autocutpaste.photocut.Util.StickerImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {

    /** Taps sticker number i of the sticker tab and returns the sticker it adds to rel. */
    private static StickerImageView addSticker(BackgroundActivity a, int i) {
        a.findViewById(R.id.imggirl).performClick();
        // Drains the main looper so that the list is bound and laid out before it is read.
        T.idle();
        RecyclerView list = a.findViewById(R.id.girlrecycler);
        // Pins the list at three entries, so i may only be 0, 1 or 2.
        assertEquals(3, list.getAdapter().getItemCount());
        // getChildAt counts laid-out rows, so it matches adapter position i only while all three
        // rows are on screen.
        list.getChildAt(i).performClick();
        T.idle();
        // The new sticker is expected as the last child of rel, that is, the most recently added
        // view.
        return (StickerImageView) a.rel.getChildAt(a.rel.getChildCount() - 1);
    }

    private static boolean controlsShown(StickerImageView sticker) {
        // Visibility of child 1 is the test's only sign that a sticker is selected.
        return sticker.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private static Bitmap picture(StickerImageView sticker) {
        // Reads the bitmap of the sticker's child 0 image view through BackgroundTest.shown.
        return BackgroundTest.shown((ImageView) sticker.getChildAt(0));
    }

    @Test
    public void stickersAreAddedShownMovedAndRemoved() throws Exception {
        BackgroundActivity a = BackgroundTest.open();
        StickerImageView first = addSticker(a, 0);
        // One probe at (48, 48) tells the stickers apart, because list entries 0 and 1 must give
        // different opaque colours there.
        assertEquals(0xFFE53935, picture(first).getPixel(48, 48));
        StickerImageView second = addSticker(a, 1);
        assertEquals(0xFF1E88E5, picture(second).getPixel(48, 48));
        a.findViewById(R.id.imgbackground).performClick();

        // A single-point stroke is a tap. At two pixels in from rel's far corner it should hit
        // neither sticker, so both must end up deselected.
        T.stroke(a.rel, a.rel.getWidth() - 2, a.rel.getHeight() - 2);
        assertFalse(controlsShown(first) || controlsShown(second));
        // (40, 40) is in the sticker's own coordinates, so this tap lands inside first and selects
        // only it.
        T.stroke(first, 40, 40);
        assertTrue(controlsShown(first));
        assertFalse(controlsShown(second));

        // A drag from (40, 40) to (90, 70) must move the sticker by 90 - 40 = 50 and 70 - 40 = 30.
        // This assumes it had no translation before the drag.
        T.stroke(first, 40, 40, 90, 70);
        assertEquals(50f, first.getTranslationX(), 0.5f);
        assertEquals(30f, first.getTranslationY(), 0.5f);

        // Clicking the control layer detaches first from rel and leaves second in place.
        first.getChildAt(1).performClick();
        assertNull(first.getParent());
        assertSame(a.rel, second.getParent());
    }

    @Test
    public void textBecomesASticker() throws Exception {
        BackgroundActivity a = BackgroundTest.open();
        a.findViewById(R.id.imgtext).performClick();
        // Captures the for-result request, so that both the cancelled and the accepted results can
        // be replayed against it.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        int stickers = a.rel.getChildCount();
        // A cancelled result must add no sticker.
        shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(stickers, a.rel.getChildCount());

        // TextActivity is built straight from the captured intent. Pressing done with the field
        // still empty must warn with the type_text toast and keep the activity open.
        TextActivity empty = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        empty.findViewById(R.id.btn_text_done).performClick();
        assertEquals(empty.getString(R.string.type_text), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // A fresh instance, so the earlier warning leaves no state behind.
        TextActivity text = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        ((EditText) text.findViewById(R.id.et_text)).setText("Hello");
        text.findViewById(R.id.btn_text_done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The drawn text is handed over through this static field rather than the result intent.
        Bitmap drawn = TextActivity.finalBitmapText;
        // A single line such as "Hello" is expected to come out wider than tall.
        assertTrue(drawn.getWidth() > drawn.getHeight());
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        // Counts pixels with alpha above 128. More than one twentieth must be inked, so a 200 x 50
        // bitmap, for example, needs over 500.
        int inked = 0;
        for (int pixel : pixels) {
            inked += Color.alpha(pixel) > 128 ? 1 : 0;
        }
        assertTrue(inked > pixels.length / 20);

        // The result carries a null data intent, so the sticker's picture has to come from
        // elsewhere. assertSame shows it is the very bitmap left in finalBitmapText.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        StickerImageView sticker = (StickerImageView) a.rel.getChildAt(a.rel.getChildCount() - 1);
        assertSame(drawn, picture(sticker));
        // Adding a later sticker and then tapping the text sticker checks that the text sticker
        // still takes touches and takes the selection away from the newer one.
        StickerImageView later = addSticker(a, 0);
        T.stroke(sticker, 40, 40);
        assertTrue(controlsShown(sticker));
        assertFalse(controlsShown(later));
    }

    @Test
    public void savedPictureShowsTheStickerWithoutItsControls() throws Exception {
        BackgroundActivity a = BackgroundTest.open();
        StickerImageView sticker = addSticker(a, 0);
        // A freshly added sticker starts selected, so the save below happens with its controls
        // visible.
        assertTrue(controlsShown(sticker));
        Bitmap saved = BackgroundTest.save(a);
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        int red = 0;
        // The near-white check applies to every pixel. The picture from BackgroundTest.open must
        // therefore hold no near-white pixels either.
        for (int pixel : pixels) {
            // The border and the remove handle's X are white.
            assertFalse(Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200);
            red += Color.red(pixel) > 180 && Color.green(pixel) < 100 ? 1 : 0;
        }
        // Over 1000 pixels with red above 180 and green below 100 show that the sticker's picture
        // itself was drawn into the save.
        assertTrue(red > 1000);
    }
}
