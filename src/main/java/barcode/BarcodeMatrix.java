package barcode;

import com.google.zxing.common.BitMatrix;

/**
 * A 2D symbol's module matrix (null bits when nothing was encoded).
 */
public class BarcodeMatrix {
    public final BitMatrix bits;
    public final int width;
    public final int height;

    public BarcodeMatrix(BitMatrix bits) {
        this.bits = bits;
        this.width = bits == null ? 0 : bits.getWidth();
        this.height = bits == null ? 0 : bits.getHeight();
    }
}
