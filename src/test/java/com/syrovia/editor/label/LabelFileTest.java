/*
 * Builds a label with a text, an EAN13 barcode and a QR code, saves it to a temporary file, checks
 * the raw XML, and loads it back with fresh LabelParams. Each control's type, content and changed
 * property must return, and the children must keep the order they were added in. getChild
 * positions 0 to 2 therefore follow the addChild calls.
 */
package com.syrovia.editor.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LabelFileTest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so saved files do not
     * outlive the run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void labelWithTextBarcodeAndQrIsWrittenAndReadBack() throws Exception {
        // No owner is passed in: the label is built from its params alone.
        LabelControl label = LabelControl.create(null, new LabelParams(false));
        label.setLabelName("Shelf");
        TextControl text = (TextControl) label.createControl("Text");
        text.setContent("Apples 1kg");
        text.setX(2.5f);
        label.addChild(text);
        BarcodeControl barcode = (BarcodeControl) label.createControl("Barcode");
        barcode.setBarcodeType(BarcodeControl.BarcodeType.EAN13);
        barcode.setContent("690123456789");
        label.addChild(barcode);
        QRCodeControl qr = (QRCodeControl) label.createControl("Qrcode");
        qr.setContent("https://example.invalid/a");
        qr.setEccLevel(QRCodeControl.EccLevel.High);
        label.addChild(qr);

        String file = new File(tmp.getRoot(), "shelf.wdfx").getPath();
        // saveToFile reports success as a boolean rather than throwing.
        assertTrue(label.saveToFile(file, false));
        String xml = FileUtils.readText(file);
        // The XML is passed as the assertion message, so a failure prints the whole file. The root
        // must be LPAPI, and the text content must be written as a content element.
        assertTrue(xml, xml.contains("<LPAPI>") && xml.contains("<content>Apples 1kg</content>"));

        // Loading uses a new LabelParams, so nothing can carry over from the label that was saved.
        LabelControl loaded = LabelControl.loadFromFile(file, new LabelParams(false));
        assertNotNull(loaded);
        assertEquals("Shelf", loaded.getLabelName());
        assertEquals(3, loaded.getChildCount());
        TextControl text2 = (TextControl) loaded.getChild(0);
        assertEquals("Apples 1kg", text2.getContent());
        // X is a float, so it is compared within 0.001 mm.
        assertEquals(2.5f, text2.getX(), 0.001f);
        BarcodeControl barcode2 = (BarcodeControl) loaded.getChild(1);
        assertEquals(BarcodeControl.BarcodeType.EAN13, barcode2.getBarcodeType());
        assertEquals("690123456789", barcode2.getContent());
        QRCodeControl qr2 = (QRCodeControl) loaded.getChild(2);
        assertEquals("https://example.invalid/a", qr2.getContent());
        assertEquals(QRCodeControl.EccLevel.High, qr2.getEccLevel());
    }
}
