/*
 * Wraps a new ImageView as the main view handed to DemoStickerView, and routes any bitmap set on
 * the sticker into that view so the sticker shows a picture.
 */
package ixrenex.autocutpaste.photocut.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A sticker that shows a picture.
 */
public class StickerImageView extends DemoStickerView {

    public StickerImageView(Context context, OnTouchSticker onTouchSticker) {
        super(context, onTouchSticker, new ImageView(context));
    }

    public void setImageBitmap(Bitmap bitmap) {
        ((ImageView) getMainView()).setImageBitmap(bitmap);
    }
}
