package barcode;

import com.google.zxing.common.BitMatrix;

/**
 * A 1D barcode: its module matrix (one row), its size in modules and the encode info.
 */
public class EncodeResult {
    public final BitMatrix matrix;
    public final int width;
    public final int height;
    public final BarcodeData.EncodeInfo info;

    public EncodeResult(BitMatrix matrix, BarcodeData.EncodeInfo info) {
        this.matrix = matrix;
        this.width = matrix.getWidth();
        this.height = matrix.getHeight();
        this.info = info;
    }
}
