/*
 * Callback through which StickersAdapter reports the position of a tapped sticker.
 */
package ixrenex.autocutpaste.photocut.Interface;

public interface GirlsClick {
    void onstickerclick(int position);
}
