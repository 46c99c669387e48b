/*
 * Callback through which Galleryadapter reports the position of a tapped picture.
 */
package ixrenex.autocutpaste.photocut.Interface;

public interface GallryClick {
    void onalbumclick(int pos);
}
