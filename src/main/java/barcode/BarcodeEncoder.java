/*
 * Turns text into a one-row bar pattern and draws it. encode picks a writer by format, adds check
 * digits or Codabar start and stop characters where needed, trims the quiet zone, and wraps the
 * modules in a BitMatrix plus an EncodeInfo with the final text. renderBitmap and
 * renderGuardBitmap then widen each module to moduleWidth pixels. Instances hold only the format,
 * so one encoder can serve many contents.
 */
package barcode;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.oned.UPCEWriter;
import com.syrovia.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes a 1D barcode into a one-row module matrix without quiet zone. Check digits are computed
 * and appended, so the encode info holds the full printed text. zxing writes the symbologies it
 * knows; China Post, Matrix 2 of 5 and Industrial 2 of 5 are written here.
 */
public class BarcodeEncoder {

    /**
     * Module columns drawn by renderGuardBitmap: the guard bars of EAN/UPC that reach down into the
     * text band.
     */
    public static class Guard {
        /**
         * First module column of the guard in the trimmed row; the guard covers start up to but
         * not including start + width.
         */
        public final int start;
        public final int width;

        public Guard(int start, int width) {
            this.start = start;
            this.width = width;
        }
    }

    /** 2 of 5 digit patterns, 'W' wide, 'N' narrow. */
    private static final String[] TWO_OF_FIVE = {"NNWWN", "WNNNW", "NWNNW", "WWNNN", "NNWNW", "WNWNN", "NWWNN", "NNNWW", "WNNWN", "NWNWN"};

    protected final BarcodeFormat format;

    public BarcodeEncoder(BarcodeFormat format) {
        this.format = format;
    }

    /**
     * Null when the content cannot be encoded in this format.
     */
    public EncodeResult encode(String content) {
        if (content == null || content.isEmpty()) {
            // Null or empty content yields null before any writer runs.
            return null;
        }
        // zxing writers reject bad content with runtime exceptions; they are caught below, so the
        // caller gets null rather than an exception.
        try {
            String text = content;
            boolean checksum = false;
            boolean startStop = false;
            boolean[] modules;
            switch (format) {
                case EAN_13:
                case ISBN:
                    text = withCheckDigit(content, 12);
                    // The flag is set only when withCheckDigit appended a digit (12 digits in, 13
                    // out); a full 13-digit code passes through as given.
                    checksum = text.length() != content.length();
                    modules = new EAN13Writer().encode(text);
                    break;
                case EAN_8:
                    text = withCheckDigit(content, 7);
                    checksum = text.length() != content.length();
                    modules = new EAN8Writer().encode(text);
                    break;
                case UPC_A:
                    text = withCheckDigit(content, 11);
                    checksum = text.length() != content.length();
                    // UPC-A is written as EAN-13 with a leading 0, while text keeps the UPC-A
                    // digits.
                    modules = new EAN13Writer().encode("0" + text);
                    break;
                case UPC_E:
                    // Seven digits get the check digit of the first 11 digits of their UPC-A
                    // expansion appended; any other content goes to the writer unchanged.
                    if (content.length() == 7 && isDigits(content)) {
                        String upca = UPCEReader.convertUPCEtoUPCA(content);
                        text = content + checkDigit(upca.substring(0, 11));
                        checksum = true;
                    }
                    modules = new UPCEWriter().encode(text);
                    break;
                case ITF_14:
                    text = withCheckDigit(content, 13);
                    checksum = text.length() != content.length();
                    modules = new ITFWriter().encode(text);
                    break;
                case ITF:
                    modules = new ITFWriter().encode(text);
                    break;
                case CODE_39:
                case ECODE_39:
                    modules = new Code39Writer().encode(text);
                    break;
                case CODE_93:
                    modules = new Code93Writer().encode(text);
                    break;
                case CODE_128:
                    modules = new Code128Writer().encode(text);
                    break;
                case CODABAR:
                    // Content whose first character is not A to D in either case is wrapped in A
                    // start and stop characters, so "12345" becomes "A12345A"; only the first
                    // character is checked.
                    if ("ABCD".indexOf(Character.toUpperCase(text.charAt(0))) < 0) {
                        text = "A" + text + "A";
                        startStop = true;
                    }
                    modules = new CodaBarWriter().encode(text);
                    break;
                case INDUSTRIAL_25:
                case CHINA_POST:
                    modules = encodeIndustrial(text, format == BarcodeFormat.CHINA_POST);
                    break;
                case MATRIX_25:
                    modules = encodeMatrix(text);
                    break;
                default:
                    return null;
            }
            if (modules == null) {
                return null;
            }
            // After trimming, the row starts and ends on a bar, so Guard columns count from the
            // first bar.
            modules = trim(modules);
            BitMatrix matrix = new BitMatrix(modules.length, 1);
            for (int i = 0; i < modules.length; i++) {
                if (modules[i]) {
                    matrix.set(i, 0);
                }
            }
            return new EncodeResult(matrix, new BarcodeData.EncodeInfo(modules, text, checksum, startStop, false));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Draws every set module, as renderGuardBitmap does with no guard list.
     */
    public static Bitmap renderBitmap(BitMatrix matrix, int moduleWidth, int paintColor, int fillColor) {
        return renderGuardBitmap(matrix, moduleWidth, paintColor, fillColor, null);
    }

    /**
     * With guards, only the listed module columns are drawn; the rest is fill.
     */
    public static Bitmap renderGuardBitmap(BitMatrix matrix, int moduleWidth, int paintColor, int fillColor, List<Guard> guards) {
        if (matrix == null) {
            return null;
        }
        // Module widths below 1 are drawn as 1 pixel; a 95-module row at width 2 gives a 190 x 1
        // bitmap for the one-row matrix from encode.
        int mw = Math.max(1, moduleWidth);
        int w = matrix.getWidth() * mw;
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A set module is painted only if it also falls inside a guard range; unset
                // modules and set ones outside every guard get the fill colour.
                boolean on = matrix.get(x, y) && inGuards(guards, x);
                for (int k = 0; k < mw; k++) {
                    pixels[y * w + x * mw + k] = on ? paintColor : fillColor;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static boolean inGuards(List<Guard> guards, int x) {
        // A null list means no filtering, so every column counts as inside.
        if (guards == null) {
            return true;
        }
        for (Guard g : guards) {
            if (x >= g.start && x < g.start + g.width) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        // An empty string is not digits, so withCheckDigit and both 2 of 5 encoders reject it.
        return !s.isEmpty();
    }

    /**
     * GS1 check digit: weights 3,1,3... from the rightmost digit.
     */
    static int checkDigit(String digits) {
        int sum = 0;
        boolean three = true;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            sum += three ? d * 3 : d;
            three = !three;
        }
        // Example: "1234567" weighs 7*3 + 6 + 5*3 + 4 + 3*3 + 2 + 1*3 = 60, giving 0, where the
        // outer % 10 turns 10 into 0; "123" weighs 14, giving 6.
        return (10 - sum % 10) % 10;
    }

    private static String withCheckDigit(String content, int dataLength) {
        // Only content of exactly dataLength digits gets a digit; any other length, or content
        // with a non-digit, is returned unchanged.
        if (content.length() == dataLength && isDigits(content)) {
            return content + checkDigit(content);
        }
        return content;
    }

    /** Drops the quiet zone zxing adds at both ends. */
    private static boolean[] trim(boolean[] modules) {
        // An all-false input yields an empty array.
        int start = 0;
        int end = modules.length;
        while (start < end && !modules[start]) start++;
        while (end > start && !modules[end - 1]) end--;
        boolean[] ret = new boolean[end - start];
        System.arraycopy(modules, start, ret, 0, ret.length);
        return ret;
    }

    private static void add(List<Boolean> out, boolean bar, char width) {
        // Wide elements take three modules and narrow ones take one.
        int n = width == 'W' ? 3 : 1;
        for (int i = 0; i < n; i++) {
            out.add(bar);
        }
    }

    /**
     * Industrial 2 of 5 (and China Post, its variant with other start/stop bars): every digit is
     * five bars, two wide, separated by narrow spaces.
     */
    private static boolean[] encodeIndustrial(String text, boolean chinaPost) {
        if (!isDigits(text)) {
            return null;
        }
        // Each digit has two wide bars and so takes 14 modules with its spaces; the start takes 10
        // (6 for China Post) and the stop 9 (5), so Industrial "0" gives 33 modules.
        List<Boolean> out = new ArrayList<>();
        String start = chinaPost ? "WN" : "WWN";
        String stop = chinaPost ? "NW" : "WNW";
        for (char c : start.toCharArray()) {
            add(out, true, c);
            add(out, false, 'N');
        }
        for (char ch : text.toCharArray()) {
            for (char c : TWO_OF_FIVE[ch - '0'].toCharArray()) {
                add(out, true, c);
                add(out, false, 'N');
            }
        }
        for (int i = 0; i < stop.length(); i++) {
            add(out, true, stop.charAt(i));
            // No space follows the last stop bar, so the row ends on a bar.
            if (i + 1 < stop.length()) {
                add(out, false, 'N');
            }
        }
        return toArray(out);
    }

    /**
     * Matrix 2 of 5: every digit is three bars and two spaces (bar first), two of the five wide,
     * with a narrow space between characters; start and stop are a wide bar and narrow elements.
     */
    private static boolean[] encodeMatrix(String text) {
        if (!isDigits(text)) {
            return null;
        }
        List<Boolean> out = new ArrayList<>();
        String startStop = "WNNNN";
        List<String> chars = new ArrayList<>();
        chars.add(startStop);
        for (char ch : text.toCharArray()) {
            chars.add(TWO_OF_FIVE[ch - '0']);
        }
        chars.add(startStop);
        // Start and stop take 7 modules and each digit 9, with one narrow space between
        // characters, so "12" gives 7+1+9+1+9+1+7 = 35 modules.
        for (int i = 0; i < chars.size(); i++) {
            String p = chars.get(i);
            for (int k = 0; k < 5; k++) {
                add(out, k % 2 == 0, p.charAt(k));
            }
            if (i + 1 < chars.size()) {
                add(out, false, 'N');
            }
        }
        return toArray(out);
    }

    private static boolean[] toArray(List<Boolean> list) {
        boolean[] ret = new boolean[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }
}
