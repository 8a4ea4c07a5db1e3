/*
 * Encodes text as a PDF417 module matrix with zxing, always as UTF-8, forwarding the app's margin,
 * error-correction and dimension hints; an encoding failure gives a matrix with null bits and size
 * 0.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.pdf417.PDF417Writer;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes a PDF417 symbol (zxing) into its module matrix.
 */
public class Pdf417Encoder {
    protected final Map<com.syrovia.zxing.EncodeHintType, Object> hints;

    public Pdf417Encoder(Map<com.syrovia.zxing.EncodeHintType, Object> hints) {
        this.hints = hints;
    }

    public BarcodeMatrix encode(String content) {
        Map<EncodeHintType, Object> zx = new HashMap<>();
        zx.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        Object margin = hints.get(com.syrovia.zxing.EncodeHintType.MARGIN);
        // MARGIN is always put, as 0 when the hint is absent, so zxing's own default margin never
        // applies.
        zx.put(EncodeHintType.MARGIN, margin != null ? margin : 0);
        Object ecc = hints.get(com.syrovia.zxing.EncodeHintType.ERROR_CORRECTION);
        if (ecc != null) {
            zx.put(EncodeHintType.ERROR_CORRECTION, ecc);
        }
        Object dims = hints.get(com.syrovia.zxing.EncodeHintType.PDF417_DIMENSIONS);
        // Error correction and dimensions are forwarded only when given, so zxing's defaults apply
        // otherwise.
        if (dims != null) {
            zx.put(EncodeHintType.PDF417_DIMENSIONS, dims);
        }
        try {
            return new BarcodeMatrix(new PDF417Writer().encode(content, BarcodeFormat.PDF_417, 0, 0, zx));
        } catch (WriterException | IllegalArgumentException e) {
            return new BarcodeMatrix(null);
        }
    }
}
