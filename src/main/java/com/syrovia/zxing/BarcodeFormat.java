package com.syrovia.zxing;

/**
 * Barcode symbologies the label editor encodes: zxing's names plus six zxing has no writer enum
 * entry for. {@link #toZxing()} gives zxing's format where zxing knows the symbology.
 */
public enum BarcodeFormat {
    UPC_A, UPC_E, EAN_13, EAN_8, CODE_39, ITF, CODABAR, CODE_93, CODE_128, QR_CODE,
    ECODE_39, ISBN, ITF_14, CHINA_POST, MATRIX_25, INDUSTRIAL_25;

    public com.google.zxing.BarcodeFormat toZxing() {
        switch (this) {
            case ECODE_39:
                return com.google.zxing.BarcodeFormat.CODE_39;
            case ISBN:
                return com.google.zxing.BarcodeFormat.EAN_13;
            case ITF_14:
                return com.google.zxing.BarcodeFormat.ITF;
            case CHINA_POST:
            case MATRIX_25:
            case INDUSTRIAL_25:
                return null;
            default:
                return com.google.zxing.BarcodeFormat.valueOf(name());
        }
    }
}
