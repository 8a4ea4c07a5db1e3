/*
 * Encodes text with zxing's QR Encoder and copies the result into a BitMatrix framed by a blank
 * quiet zone that is margin modules wide. Error correction, margin, raw bytes, version and mask
 * are read from the app's hint map. An encoding failure gives a matrix with null bits and size 0.
 */
package barcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodes a QR code (zxing) into its module matrix with the requested quiet zone. QRCODE_MODE and
 * the watermark hints have no zxing counterpart: zxing chooses the mode, and no watermark is
 * added.
 */
public class QrEncoder {
    protected final Map<com.syrovia.zxing.EncodeHintType, Object> hints;

    public QrEncoder(Map<com.syrovia.zxing.EncodeHintType, Object> hints) {
        this.hints = hints;
    }

    public BarcodeMatrix encode(String content) {
        Object level = hints.get(com.syrovia.zxing.EncodeHintType.ERROR_CORRECTION);
        // Falls back to level L when the hint is absent or is not an ErrorCorrectionLevel; in the
        // same way, the margin below falls back to 0 unless it is an Integer.
        ErrorCorrectionLevel ecc = level instanceof ErrorCorrectionLevel ? (ErrorCorrectionLevel) level : ErrorCorrectionLevel.L;
        Object marginValue = hints.get(com.syrovia.zxing.EncodeHintType.MARGIN);
        int margin = marginValue instanceof Integer ? (Integer) marginValue : 0;
        Map<EncodeHintType, Object> zx = new HashMap<>();
        String text = content;
        Object raw = hints.get(com.syrovia.zxing.EncodeHintType.RAWBYTES);
        if (raw instanceof byte[]) {
            // ISO-8859-1 maps each byte 0-255 to one char and back, so encoding the string in that
            // charset reproduces the raw bytes exactly, and content is then ignored.
            text = new String((byte[]) raw, StandardCharsets.ISO_8859_1);
            zx.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        } else {
            zx.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        Object version = hints.get(com.syrovia.zxing.EncodeHintType.QRCODE_VERSION);
        if (version != null) {
            zx.put(EncodeHintType.QR_VERSION, version);
        }
        Object mask = hints.get(com.syrovia.zxing.EncodeHintType.QR_MASK_PATTERN);
        if (mask != null) {
            zx.put(EncodeHintType.QR_MASK_PATTERN, mask);
        }
        try {
            QRCode code = Encoder.encode(text, ecc, zx);
            ByteMatrix m = code.getMatrix();
            // The quiet zone adds margin on each side: a 21x21 matrix with margin 4 becomes 29x29,
            // with every module shifted by 4.
            BitMatrix bits = new BitMatrix(m.getWidth() + margin * 2, m.getHeight() + margin * 2);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Only cells equal to 1 are set dark; every other cell stays clear.
                    if (m.get(x, y) == 1) {
                        bits.set(x + margin, y + margin);
                    }
                }
            }
            return new BarcodeMatrix(bits);
        } catch (WriterException | IllegalArgumentException e) {
            return new BarcodeMatrix(null);
        }
    }
}
