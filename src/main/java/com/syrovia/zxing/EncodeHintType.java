package com.syrovia.zxing;

/**
 * Encoding hints the 2D encoders of package barcode take.
 */
public enum EncodeHintType {
    ERROR_CORRECTION, MARGIN, QRCODE_VERSION, QRCODE_MODE, QR_MASK_PATTERN, RAWBYTES,
    DT_WATERMARK_MODE, DT_WATERMARK_SEED, PDF417_DIMENSIONS, DATA_MATRIX_SHAPE
}
