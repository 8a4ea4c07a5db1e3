package content;

import android.graphics.Bitmap;

/**
 * An image taken into the label folder: the short name it was picked under, the file name stored
 * in the label (the part after the label's stem) and the decoded bitmap.
 */
public class LoadedImage {
    public final String shortName;
    public final String fileName;
    public final Bitmap bitmap;

    public LoadedImage(String shortName, String fileName, Bitmap bitmap) {
        this.shortName = shortName;
        this.fileName = fileName;
        this.bitmap = bitmap;
    }
}
