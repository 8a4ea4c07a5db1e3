package com.syrovia.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.printer.ExtendedPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPackageTest {

    static ExtendedPrinter.PrinterParam param(int dpi, int width, int darknessCount) {
        return new ExtendedPrinter.PrinterParam(0, "P1-0001", null, null, null, 16, dpi, width, 255, 255, darknessCount, 0,
                255, 255, 0, 0, 0, 0, 0, 0, null, null, null, null, null, null, 0, 0, 0, 0, 0);
    }

    /** A 16 x 3 label: two rows with the left 8 dots black, then a white row. */
    @Test
    public void labelBitmapBecomesPageFrames() {
        Bitmap bitmap = Bitmap.createBitmap(16, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 8; x++) bitmap.setPixel(x, y, Color.BLACK);

        BitmapPackage page = new BitmapPackage(new BluetoothUtils.DeviceInfo(), param(203, 16, 8));
        Bundle params = new Bundle();
        params.putInt("PAGE_KEY", 0x1234);
        params.putInt("PRINT_DENSITY", 3);
        assertTrue(page.printBitmap(bitmap, params));
        DataPackage.DataAddress buffer = page.getBuffer();
        byte[] bytes = Arrays.copyOf(buffer.getData(), buffer.getTotalBytes());

        // the page start carries the page key; the size header is patched with the widest line (8 dots)
        assertArrayEquals(bytes(0x1F, 0x20, 8, 0x12, 0x34, 0, 0, 0, 0, 0, 0), Arrays.copyOfRange(bytes, 0, 11));
        assertArrayEquals(bytes(0x1F, 0x25, 4, 0x40, 0x08), Arrays.copyOfRange(bytes, 11, 16));
        byte[] rest = Arrays.copyOfRange(bytes, 18, bytes.length);
        // density 3, 2 bytes a line, 3 lines; the plain line format (no RLE): one line frame for
        // the two equal lines (repeat 1 more, offset 0, trailing zero byte trimmed), then one
        // blank line and the page end
        assertArrayEquals(bytes(0x1F, 0x43, 1, 3,
                0x1F, 0x27, 2, 0, 2,
                0x1F, 0x26, 2, 0, 3,
                0x1F, 0x21, 5, 0, 1, 0, 0, 0xFF,
                0x1F, 0x22, 2, 0, 0,
                0x1F, 0x28, 0), rest);
    }

    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }
}
