/*
 * Checks that label property values survive being written to text and read back through the
 * ValueCodec constants and an enum codec, then that a small label XML keeps its names, attributes
 * and text through parse, write and parse again. The parsed values come back as wrapper types such
 * as IntValue and FuzzyFloat, so the expected values are built as wrappers too. The second parse
 * reads the serializer's output, so any loss in writeTo shows up in the final asserts.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import com.syrovia.data.DzTagObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import app.serial.ValueCodec;

@RunWith(RobolectricTestRunner.class)
public class LabelValuesTest {

    /** An enum with its own codes, like the label's gap and barcode types. */
    enum Gap implements EnumUtils.ValueEnum {
        /**
         * The codes skip numbers, so a code differs from the position: Black is third, at position
         * 2, but has code 4.
         */
        None(0), Hole(2), Black(4);

        final int code;

        Gap(int code) {
            this.code = code;
        }

        @Override
        public int value() {
            return code;
        }
    }

    /**
     * Formats the value and parses the text again. The result is whatever parse builds, such as
     * IntValue or ColorValue, not the raw argument.
     */
    private static Object roundTrip(ValueCodec codec, Object value) {
        return codec.parse(codec.format(value));
    }

    @Test
    public void propertyValuesComeBackFromTheirTextAndTheLabelXml() throws Exception {
        // The codecs the label properties are written and read with.
        assertEquals(new IntValue(-120), roundTrip(ValueCodec.INT, -120));
        // Hex ints are written with an uppercase 0x prefix, so 255 gives "0xFF".
        assertEquals("0xFF", ValueCodec.HEX_INT.format(255));
        // 0xFF0000FF is a negative int, so this checks that the sign bit comes back from the hex
        // text.
        assertEquals(new IntValue(0xFF0000FF), roundTrip(ValueCodec.HEX_INT, 0xFF0000FF));
        assertEquals("yes", ValueCodec.BOOLEAN.format(true));
        assertEquals(new BoolValue(false), roundTrip(ValueCodec.BOOLEAN, false));
        assertEquals(new FuzzyFloat(12.375f), roundTrip(ValueCodec.FLOAT, 12.375f));
        // A comma decimal with a unit does not parse, and the codec gives null instead of
        // throwing.
        assertNull(ValueCodec.FLOAT.parse("12,5mm"));
        ColorValue colors = new ColorValue(new int[]{0xFFFF0000, 0xFF00FF00});
        // Only the low 24 bits of each colour are written, as lowercase hex joined by commas. The
        // alpha of 0xFFFF0000 does not appear in "ff0000", yet the round trip still gives an equal
        // ColorValue.
        assertEquals("ff0000,00ff00", ValueCodec.INT_ARRAY.format(colors));
        assertEquals(colors, roundTrip(ValueCodec.INT_ARRAY, colors));

        // Enums: a coded enum is written with its code, others with their position; both read
        // back from the number or the name.
        ValueCodec gaps = new ValueCodec.EnumOrdinalCodec(Gap.values());
        assertEquals("4", gaps.format(Gap.Black));
        assertEquals(Gap.Black, roundTrip(gaps, Gap.Black));
        // The name is matched without regard to case: "hole" gives Hole.
        assertEquals(Gap.Hole, gaps.parse("hole"));
        ValueCodec directions = new ValueCodec.EnumOrdinalCodec(DzBitmap.Direction.values());
        assertEquals("2", directions.format(DzBitmap.Direction.Rotate180));
        assertEquals(DzBitmap.Direction.Rotate180, roundTrip(directions, DzBitmap.Direction.Rotate180));

        // The XML the values sit in, read, written back and read again.
        String xml = "<Label width=\"40\" height=\"30\"><Text content=\"A&amp;B\">12.5</Text><Line/></Label>";
        // The &amp; entity is decoded while parsing, so the attribute holds a plain ampersand.
        DzTagObject label = DzTagObject.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter out = new StringWriter();
        serializer.setOutput(out);
        label.writeTo(serializer, null);
        // Flushing pushes all buffered output into the StringWriter before it is read back.
        serializer.flush();
        DzTagObject again = DzTagObject.parse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));

        assertEquals("Label", again.name);
        assertEquals(DzTagObject.Type.Container, again.type);
        // The lookup asks for WIDTH, but the XML has width, so attribute names are matched without
        // regard to case; child("text") shows the same for element names.
        assertEquals("40", again.attribute("WIDTH"));
        assertEquals("A&B", again.child("text").attribute("content"));
        assertEquals("12.5", again.child("Text").text());
        // The element text stays a string, and FLOAT turns "12.5" into a FuzzyFloat only when
        // asked.
        assertEquals(new FuzzyFloat(12.5f), ValueCodec.FLOAT.parse(again.child("Text").text()));
        // An element with no content gives an empty string, not null.
        assertEquals("", again.child("Line").text());
    }
}
