/*
 * These static fields hold editing state for the whole process, so every screen sees the same
 * values.
 */
package ixrenex.autocutpaste.photocut.SplashExitdigitalPA.Views;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * State shared by the screens. The picture being edited goes from screen to screen through
 * finalBitmap.
 */
public class Glob {
    /**
     * Set by StartActivity on a pick and replaced by CropImgActivity with the cut-out.
     */
    public static Bitmap finalBitmap;
    /**
     * Folder under external storage where saved pictures go, and which My Creation lists.
     */
    public static String Edit_Folder_name = "PhotoCut";
    /**
     * Path of the last saved picture, and its media store Uri once scanned.
     */
    public static String _url;
    public static Uri savedUri;
}
