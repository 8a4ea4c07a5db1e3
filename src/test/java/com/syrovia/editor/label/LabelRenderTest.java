/*
 * Renders labels for print at 203 dpi with Robolectric's native graphics and counts dark pixels in
 * regions worked out from control positions. A helper converts millimetres to dots through the
 * label's LabelParams. One case draws text, a barcode and a QR code and expects ink in each
 * region. A second expects an EAN13 barcode with letters to draw no bars. A third expects arc text
 * to keep below its control's top edge.
 */
package com.syrovia.editor.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelRenderTest {

    /**
     * Counts pixels whose red channel is under 128 in the half-open box [left, right) by [top,
     * bottom). The bounds are clamped to the bitmap, so over-large edges are allowed. On black and
     * white output, red alone tells dark from light.
     */
    private static int darkPixels(Bitmap b, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = Math.max(0, top); y < Math.min(b.getHeight(), bottom); y++) {
            for (int x = Math.max(0, left); x < Math.min(b.getWidth(), right); x++) {
                if (Color.red(b.getPixel(x, y)) < 128) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void labelIsDrawnForPrintAtItsSizeInDots() {
        LabelControl label = LabelControl.create(null, new LabelParams(false));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        TextControl text = (TextControl) label.createControl("Text");
        text.setContent("HELLO");
        text.setX(1f);
        text.setY(1f);
        label.addChild(text);
        BarcodeControl barcode = (BarcodeControl) label.createControl("Barcode");
        barcode.setContent("12345678");
        barcode.setX(1f);
        barcode.setY(15f);
        label.addChild(barcode);
        QRCodeControl qr = (QRCodeControl) label.createControl("Qrcode");
        qr.setContent("label");
        qr.setX(28f);
        qr.setY(1f);
        label.addChild(qr);

        Bitmap bitmap = label.renderBitmap(BaseControl.DrawResult.Print, 203f);

        // 40 x 30 mm at 203 dpi.
        assertEquals(320, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        // The bottom-right corner must stay white because no control reaches it.
        assertEquals(Color.WHITE, bitmap.getPixel(319, 239));
        LabelParams p = label.getManager();
        int textBottom = (int) p.mmToPixels(text.getY() + text.getHeight());
        // The band stops at x = 200 so it does not reach the QR code, which starts at 28 mm =
        // 223.8 dots.
        assertTrue(darkPixels(bitmap, 0, 0, 200, textBottom) > 20);
        int barTop = (int) p.mmToPixels(barcode.getY());
        assertTrue(darkPixels(bitmap, 0, barTop, 320, 240) > 100);
        int qrLeft = (int) p.mmToPixels(qr.getX());
        // Only the area right of the QR's left edge and above the barcode is counted, so bars and
        // text do not add to the count.
        assertTrue(darkPixels(bitmap, qrLeft, 0, 320, barTop) > 100);
    }

    @Test
    public void anEan13BarcodeWhoseContentCannotBeEncodedDrawsEmpty() {
        LabelControl label = LabelControl.create(null, new LabelParams(false));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        BarcodeControl barcode = (BarcodeControl) label.createControl("Barcode");
        barcode.setBarcodeType(BarcodeControl.BarcodeType.EAN13);
        // EAN13 takes digits only, so "ABC" cannot be encoded.
        barcode.setContent("ABC");
        barcode.setX(1f);
        barcode.setY(1f);
        label.addChild(barcode);

        Bitmap bitmap = label.renderBitmap(BaseControl.DrawResult.Print, 203f);

        // No bars, only the text line at the top.
        assertEquals(0, darkPixels(bitmap, 0, 24, 320, 240));
    }

    @Test
    public void arcTextAlongTheTopStaysInsideItsBox() {
        LabelControl label = LabelControl.create(null, new LabelParams(false));
        label.setLabelWidth(40);
        label.setLabelHeight(40);
        ArcTextControl arc = (ArcTextControl) label.createControl("ArcText");
        arc.setContent("HELLO WORLD");
        arc.setX(10f);
        arc.setY(10f);
        label.addChild(arc);

        Bitmap bitmap = label.renderBitmap(BaseControl.DrawResult.Print, 203f);

        // The text runs round the top of the circle inside the border, so nothing is printed
        // above the control.
        int top = (int) label.getManager().mmToPixels(arc.getY());
        assertEquals(0, darkPixels(bitmap, 0, 0, bitmap.getWidth(), top));
        // The lower count shows that the arc text was drawn somewhere.
        assertTrue(darkPixels(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight()) > 20);
    }
}
