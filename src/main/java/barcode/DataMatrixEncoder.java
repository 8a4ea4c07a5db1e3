/*
 * Encodes text as a Data Matrix module matrix with zxing, forwarding only the shape hint from the
 * app's hint map; an encoding failure gives a matrix with null bits and size 0.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.datamatrix.DataMatrixWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes a Data Matrix symbol (zxing), one pixel per module.
 */
public class DataMatrixEncoder {
    protected final Map<com.syrovia.zxing.EncodeHintType, Object> hints;

    public DataMatrixEncoder(Map<com.syrovia.zxing.EncodeHintType, Object> hints) {
        this.hints = hints;
    }

    public BarcodeMatrix encode(String content) {
        Map<EncodeHintType, Object> zx = new HashMap<>();
        Object shape = hints.get(com.syrovia.zxing.EncodeHintType.DATA_MATRIX_SHAPE);
        if (shape != null) {
            zx.put(EncodeHintType.DATA_MATRIX_SHAPE, shape);
        }
        try {
            return new BarcodeMatrix(new DataMatrixWriter().encode(content, BarcodeFormat.DATA_MATRIX, 0, 0, zx));
        } catch (IllegalArgumentException e) {
            // zxing reports text it cannot encode with IllegalArgumentException, so callers see
            // width and height 0 instead of an exception.
            return new BarcodeMatrix(null);
        }
    }
}
