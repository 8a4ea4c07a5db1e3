package com.syrovia.data;

/**
 * One frame sent to a printer. A frame built from a command is PREFIX, command, the payload length
 * as a count ({@link #writeCount}), then the payload. {@link #wrap}, {@link #wrapLength} and
 * {@link #command3} take bytes that are already a whole frame and send them as they are.
 */
public class PrinterCommand {

    public static final byte PREFIX = 0x1F;

    protected final byte[] bytes;

    protected PrinterCommand(byte[] frame) {
        this.bytes = frame;
    }

    public PrinterCommand(byte command) {
        this(command, new byte[0]);
    }

    public PrinterCommand(byte command, byte param) {
        this(command, new byte[]{param});
    }

    public PrinterCommand(byte command, byte param1, byte param2, byte param3) {
        this(command, new byte[]{param1, param2, param3});
    }

    public PrinterCommand(byte command, short value, boolean bigEndian) {
        this(command, bigEndian
                ? new byte[]{(byte) (value >> 8), (byte) value}
                : new byte[]{(byte) value, (byte) (value >> 8)});
    }

    public PrinterCommand(byte command, byte[] payload) {
        this(command, payload, 0, payload.length, null, 0, 0);
    }

    /**
     * The payload is data1[from1..to1) followed by data2[from2..to2); the second and fourth
     * indexes are end indexes, not counts.
     */
    public PrinterCommand(byte command, byte[] data1, int from1, int to1, byte[] data2, int from2, int to2) {
        int length1 = to1 - from1;
        int length2 = to2 - from2;
        byte[] frame = new byte[4 + length1 + length2];
        frame[0] = PREFIX;
        frame[1] = command;
        int index = writeCount(frame, 2, length1 + length2);
        if (length1 > 0) System.arraycopy(data1, from1, frame, index, length1);
        index += length1;
        if (length2 > 0) System.arraycopy(data2, from2, frame, index, length2);
        index += length2;
        if (index < frame.length) {
            byte[] exact = new byte[index];
            System.arraycopy(frame, 0, exact, 0, index);
            frame = exact;
        }
        this.bytes = frame;
    }

    public byte[] toBytes() {
        return bytes;
    }

    /**
     * Writes a count of 0..0x3FFF at index: one byte below 0xC0 (192), otherwise two bytes, the
     * first with its two top bits set. Returns the index after it.
     */
    public static int writeCount(byte[] buffer, int index, int count) {
        if (count < 0xC0) {
            buffer[index++] = (byte) count;
        } else {
            buffer[index++] = (byte) (0xC0 | (count >> 8));
            buffer[index++] = (byte) count;
        }
        return index;
    }

    /** Writes value big-endian at index and returns the index after it. */
    public static int writeShort(byte[] buffer, int index, short value) {
        buffer[index++] = (byte) (value >> 8);
        buffer[index++] = (byte) value;
        return index;
    }

    public static PrinterCommand wrap(byte[] frame) {
        return new PrinterCommand(frame);
    }

    public static PrinterCommand wrapLength(byte[] frame, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(frame, 0, bytes, 0, length);
        return new PrinterCommand(bytes);
    }

    public static PrinterCommand command3(byte byte1, byte byte2, byte byte3) {
        return new PrinterCommand(new byte[]{byte1, byte2, byte3});
    }

    /**
     * Whether the compressed line encodings of {@link BitmapPackage} may be used. They need the
     * printers' run-length tables (BitmapPackage.runLengths5/6), which are not known, so they are
     * not used and pages go out in the plain line format.
     */
    public static boolean isRleSupported() {
        return false;
    }
}
