/*
 * Feeds DataParser a reply stream split into arbitrary chunks and records each callback in an
 * anonymous subclass. Frames and text lines must come out only when complete, in stream order.
 */
package com.syrovia.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DataParserTest {

    /** Replies arrive in arbitrary pieces: frames and text lines come out whole, in order. */
    @Test
    public void splitsReplyStreamIntoPackagesAndLines() {
        final List<Object> received = new ArrayList<>();
        DataParser parser = new DataParser() {
            @Override
            protected void onMessage(String message) {
                received.add(message);
            }

            @Override
            protected void onPackage(DataPackage pkg) {
                received.add(pkg);
            }
        };
        // Frames here are 0x1F, a command byte, a length byte and that many data bytes. A text
        // line ends in CR LF. For example 0x1F 0x41 0x03 carries the three bytes "a=1".
        byte[] stream = {0x1F, 0x28, 0x01, 0x00, 'O', 'K', '\r', '\n', 0x1F, 0x41, 0x03, 'a', '=', '1'};
        parser.parse(new byte[]{stream[0], stream[1]});
        // Two bytes are only part of a frame header, so nothing is emitted yet.
        assertEquals(0, received.size());
        // Bytes 2 to 11 finish the first frame and the line, and they start the second frame,
        // which stops after its first data byte.
        parser.parse(java.util.Arrays.copyOfRange(stream, 2, 12));
        parser.parse(java.util.Arrays.copyOfRange(stream, 12, stream.length));

        assertEquals(3, received.size());
        DataPackage pageEnd = (DataPackage) received.get(0);
        assertEquals(0x28, pageEnd.command);
        assertArrayEquals(new byte[]{0}, pageEnd.data);
        // The line comes out without its CR LF.
        assertEquals("OK", received.get(1));
        DataPackage info = (DataPackage) received.get(2);
        assertEquals(0x41, info.command);
        assertEquals("a=1", new String(info.data));
    }
}
