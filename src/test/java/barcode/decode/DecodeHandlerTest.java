/*
 * Checks that a QR code rendered the way the editor renders it decodes back to its text. qrCode
 * encodes the text with QrEncoder and renders it with BitmapRenderer. decode hands the bitmap to a
 * DecodeHandler, pumps the main looper until its listener has recorded something or ten seconds
 * pass, then stops the handler. The first two tests go through the handler, one with a scaled code
 * and one with a blank image. The third calls QrCodeReader directly with the PURE_BARCODE hint.
 */
package barcode.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syrovia.zxing.EncodeHintType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.barcode.qr.QrCodeReader;
import barcode.BarcodeMatrix;
import barcode.BitmapRenderer;
import barcode.QrEncoder;

/**
 * Native graphics make Bitmap hold real pixels, which createScaledBitmap, eraseColor and getPixels
 * below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecodeHandlerTest {

    /**
     * The non-ASCII letters and the slash make the round trip cover text encoding beyond plain
     * ASCII.
     */
    static final String TEXT = "Label 42 / Etikett ÄÖ";

    /** The QR code as the editor's QRCodeControl makes it: QrEncoder, then BitmapRenderer (1 pixel a module). */
    static Bitmap qrCode(String text) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // A white margin of 4 modules on every side, so with 1 pixel a module the bitmap is the
        // symbol's width plus 8: a 25-module symbol gives 33 pixels.
        hints.put(EncodeHintType.MARGIN, 4);
        BarcodeMatrix matrix = new QrEncoder(hints).encode(text);
        return BitmapRenderer.render(matrix.bits, Color.BLACK, Color.WHITE);
    }

    /** Decodes on the handler's decode thread and returns what its listener got on the main thread. */
    static List<Result> decode(Bitmap image) {
        List<Result> results = new ArrayList<>();
        // Only the result listener is given; results::add keeps every reported result, including
        // null.
        DecodeHandler handler = new DecodeHandler(results::add, null, null, null, null);
        handler.decodeBitmap(image);
        long deadline = System.currentTimeMillis() + 10000;
        // The loop stops at the first result or after ten seconds; if nothing arrives, the list
        // stays empty and the size assertions fail instead of the test hanging.
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            // Under Robolectric the main looper runs posted messages only when idled, so the
            // listener's main-thread delivery happens here; yield lets the decode thread get on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Each call makes its own handler, so it is stopped once the wait ends.
        handler.stop();
        return results;
    }

    @Test
    public void pickedImageOfAQrCodeDecodesToItsText() {
        Bitmap code = qrCode(TEXT);
        // Filtering is off, so each module becomes a sharp 4×4 block of pure black or white.
        Bitmap image = Bitmap.createScaledBitmap(code, code.getWidth() * 4, code.getHeight() * 4, false);

        List<Result> results = decode(image);

        // One decodeBitmap call reports exactly one result.
        assertEquals(1, results.size());
        assertEquals(TEXT, results.get(0).getText());
    }

    @Test
    public void imageWithoutCodeReportsNull() {
        // A 120×120 white image has no code in it, yet the listener is still called once, with
        // null.
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        List<Result> results = decode(blank);

        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    /** PURE_BARCODE: the reader samples the unscaled render module by module, without detection. */
    @Test
    public void qrCodeReaderReadsAPureRenderWithoutDetection() throws Exception {
        Bitmap code = qrCode(TEXT);
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // The ARGB pixels go through a luminance source and HybridBinarizer into the
        // black-and-white bitmap the reader takes.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));

        Result result = new QrCodeReader().decode(bitmap,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));

        assertEquals(TEXT, result.getText());
        // No result points come back, which tells that the pure path, not detection, produced the
        // text.
        assertEquals(0, result.getResultPoints().length);
    }
}
