package text;

import android.graphics.Paint;

/**
 * Measures of the human-readable text under a barcode.
 */
public class TextMetrics {
    /**
     * Height of one text line of the paint, in pixels.
     */
    public static float measureWidth(Paint paint) {
        return BaseTextLayout.getFontHeight(paint);
    }

    /**
     * The lines of the text (one entry for a single-line text).
     */
    public static String[] toChars(String text) {
        return text == null ? new String[0] : text.split("\n");
    }
}
