/*
 * Turns a module matrix into an ARGB_8888 bitmap, one pixel per module, with set modules in
 * paintColor and clear ones in fillColor; a null matrix gives a null bitmap.
 */
package barcode;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

/**
 * Draws a module matrix one pixel per module.
 */
public class BitmapRenderer {
    public static Bitmap render(BitMatrix bits, int paintColor, int fillColor) {
        if (bits == null) {
            return null;
        }
        int w = bits.getWidth();
        int h = bits.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row with stride w, so in a 3-wide matrix module (2,1)
                // lands at 1*3+2 = 5.
                pixels[y * w + x] = bits.get(x, y) ? paintColor : fillColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
